/*
 * Turns a list of LinkInfo into list rows, using one layout for links and a plain layout for
 * entries whose id is -1. Each link row keeps its child views in a ViewHolder stored as the row's
 * tag, and its LinkInfo is stored as the title's tag. Clicks on the row's children all come to the
 * adapter's onClick. That handler walks up to the row wrapper, reads the LinkInfo, and forwards it
 * to the LinkListListener given at construction.
 */
package com.evsarex.telegramlinks;

import android.app.Activity;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.List;

public class LinkListArrayAdapter extends ArrayAdapter<LinkInfo> implements View.OnClickListener{

    private final Activity context;
    private final List<LinkInfo> list;
    private LinkListListener listener;
    /**
     * View types for ListView recycling: an id of -1 marks the extra row, and every other id marks
     * a link.
     */
    private static final int TYPE_ITEM = 0;
    private static final int TYPE_MORE = 1;
    private static final int TYPE_MAX_COUNT = TYPE_MORE + 1;

    public LinkListArrayAdapter(Activity context, List<LinkInfo> list, LinkListListener listener) {
        super(context, R.layout.rowlayout, list);
        this.context = context;
        this.list = list;
        this.listener = listener;
    }

    @Override
    public int getItemViewType(int position) {
        LinkInfo data = list.get(position);
        return data.id == -1? TYPE_MORE: TYPE_ITEM;
    }

    @Override
    public int getViewTypeCount() {
        // With two types, ListView hands getView only a recycled view of the same type, so a link
        // row never receives the extra row's view, which has no holder.
        return TYPE_MAX_COUNT;
    }

    @Override
    public int getCount() {
        return list.size();
    }

    @Override
    public LinkInfo getItem(int i) {
        return list.get(i);
    }

    @Override
    public long getItemId(int i) {
        // The id is the position, not the link's id.
        return i;
    }

    /**
     * Scans the list in order and returns the first entry with that link id, or null when none is
     * listed; server and download results use it to find their row.
     */
    public LinkInfo findById(int linkId) {
        for (LinkInfo info: list) {
            if (info.id == linkId) {
                return info;
            }
        }
        return null;
    }

    /**
     * Callbacks that row clicks are forwarded to; each gets the LinkInfo of the clicked row.
     */
    public interface LinkListListener {
        void onLikeClick(LinkInfo info);
        void onItemClick(LinkInfo info);
        void onDetailClick(LinkInfo info);

    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // reuse views
        View rowView = convertView;
        LinkInfo data = list.get(position);
        // Extra rows get their own layout and no data or listeners.
        if (getItemViewType(position) == TYPE_MORE) {
            if (rowView == null) {
                LayoutInflater inflater = context.getLayoutInflater();
                rowView = inflater.inflate(R.layout.more_rowlayout, null);
            }
        } else {
            if (rowView == null) {
                LayoutInflater inflater = context.getLayoutInflater();
                rowView = inflater.inflate(R.layout.link_rowlayout, null);
                // configure view holder
                ViewHolder viewHolder = new ViewHolder();
                viewHolder.txtTitle = (TextView) rowView.findViewById(R.id.txtTitle);
                viewHolder.txtTitle.setOnClickListener(this);
                viewHolder.txtStatus = (TextView) rowView.findViewById(R.id.txtStatus);
                viewHolder.txtStatus.setOnClickListener(this);
                viewHolder.txtDescription = (TextView) rowView.findViewById(R.id.txtDescription);
                viewHolder.txtDescription.setOnClickListener(this);
                viewHolder.txtLikeCount = (TextView) rowView.findViewById(R.id.txtLikeCount);

                viewHolder.image = (ImageView) rowView.findViewById(R.id.icon);
                viewHolder.image.setOnClickListener(this);
                viewHolder.btnLike = (ImageButton) rowView.findViewById(R.id.btnLike);
                viewHolder.btnLike.setOnClickListener(this);
                viewHolder.imgStar = (ImageView) rowView.findViewById(R.id.star);
                viewHolder.btnDetail = (ImageButton) rowView.findViewById(R.id.btnDetail);
                viewHolder.btnDetail.setOnClickListener(this);
                viewHolder.image = (ImageView) rowView.findViewById(R.id.icon);
                viewHolder.image.setOnClickListener(this);
                rowView.setTag(viewHolder);
            }

            // fill data
            ViewHolder holder = (ViewHolder) rowView.getTag();
            holder.txtTitle.setText(data.title);
            // Status text appears only in the "mine" list; other rows hide it, since a recycled
            // view may still be showing it.
            if (data.listType.equals("mine")) {
                holder.txtStatus.setText(data.statusText);
                holder.txtStatus.setVisibility(View.VISIBLE);
            } else {
                holder.txtStatus.setVisibility(View.GONE);
            }
            holder.txtDescription.setText(data.description);
            holder.txtLikeCount.setText(String.valueOf(data.likeCount));
            // The tag ties this possibly recycled view to the current link, so onClick reads the
            // right LinkInfo.
            holder.txtTitle.setTag(data);
            // Falls back to the link's default image when no bitmap loads, for example before its
            // download finishes.
            Bitmap bitmap = data.loadBitmap();
            if (bitmap == null)
                holder.image.setImageResource(data.getDefaultImageId());
            else
                holder.image.setImageBitmap(bitmap);

            if (data.liked) {
                holder.btnLike.setImageResource(R.drawable.liked);
            } else {
                holder.btnLike.setImageResource(R.drawable.like);
            }

            holder.imgStar.setVisibility(data.boosted ? View.VISIBLE : View.GONE);
            holder.btnDetail.setImageResource(R.drawable.detail);
        }

        return rowView;
    }

    static class ViewHolder {
        public TextView txtTitle;
        public TextView txtStatus;
        public ImageButton btnLike;
        public ImageButton btnDetail;
        public TextView txtDescription;
        public TextView txtLikeCount;
        public ImageView image;
        public ImageView imgStar;
    }

    /**
     * Walks up the parent chain to the view with id wrapperLayout and returns it, or null if the
     * top is reached without one.
     */
    private View findBaseLayout(View view) {
        if (view == null)
            return null;
        if (view.getId() != R.id.wrapperLayout) {
            view = findBaseLayout((View) view.getParent());
        }
        return view;
    }

    @Override
    public void onClick(View view) {
        // All listened-to children share one handler, so the row's LinkInfo is found through the
        // wrapper's title tag rather than through the clicked view.
        View parent = findBaseLayout(view);
        View v = parent.findViewById(R.id.txtTitle);
        LinkInfo info = (LinkInfo) v.getTag();
        // Like and detail buttons have their own callbacks, while icon, title and description open
        // the link. The status text also sends clicks here but matches no branch.
        if (view.getId() == R.id.btnLike) {
            listener.onLikeClick(info);
        } else if (view.getId() == R.id.btnDetail) {
            listener.onDetailClick(info);
        } else if (view.getId() == R.id.icon ||
                view.getId() == R.id.txtTitle ||
                view.getId() == R.id.txtDescription) {
            listener.onItemClick(info);
        }
    }
}
