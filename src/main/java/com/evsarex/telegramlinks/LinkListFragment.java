/*
 * Lists the links of one list type and link type, fetched page by page from the "link.list" web
 * call into a LinkListArrayAdapter. Page 1 is fetched when the view is first made, when the tab
 * gains focus while empty, after a search, after a clear with reload, and on return from an own
 * link's detail page; scrolling asks for the next page. Each fetch records its request in
 * lastListRequest, and fetchListListener accepts only that request's answer, and only for page
 * currentPage plus one. Row callbacks send likes, open details or the link, and start image
 * downloads whose results are saved to disk.
 */
package com.evsarex.telegramlinks;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.ProgressBar;

import java.io.FileOutputStream;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class LinkListFragment extends Fragment implements
        AdapterView.OnItemClickListener, LinkListArrayAdapter.LinkListListener,
        DownloadImageTask.ImageDownloadListener, SearchFragment {

    /**
     * Known list type values; tab keys and "search" are also used as listType.
     */
    public static final String TYPE_RECENT = "recent";
    public static final String TYPE_FAVORITE = "favorite";
    public static final String TYPE_MINE = "mine";
    Activity activity;
    ListView lstView;
    public String listType, linkType;
    private boolean firstTimeFetch;
    private boolean bottomMargin;
    private LinkListArrayAdapter adapter;
    private ProgressBar progBar;
    private View fragmentView = null;
    /**
     * Sent only when listType is "search".
     */
    private String keyword = "";
    /**
     * Last page accepted into the list; 0 means none, so page 1 is the next one taken.
     */
    private int currentPage = 0;
    /**
     * Sent with every fetch; setCategory changes it without refetching.
     */
    private int category = 0;
    /**
     * Only the answer to the latest "link.list" request is taken.
     */
    private WebAPIRequest lastListRequest;
    /**
     * Set when an own link's detail page opens, so that onResume reloads the list.
     */
    boolean reloadOnReturn = false;

    /**
     * Static and set in each onCreate, so it holds the context of the fragment created last;
     * onDetailClick uses it.
     */
    private static Context context = null;


    /**
     * Arguments go through a Bundle so they survive fragment recreation; onCreate reads them back.
     */
    public static LinkListFragment newInstance(String listType, String linkType, boolean firstTimeFetch,
                                               boolean bottomMargin) {
        LinkListFragment myFragment = new LinkListFragment();

        Bundle args = new Bundle();
        args.putString("listType", listType);
        args.putString("linkType", linkType);
        args.putBoolean("firstTimeFetch", firstTimeFetch);
        args.putBoolean("bottomMargin", bottomMargin);
        myFragment.setArguments(args);

        return myFragment;
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        activity = getActivity();
        listType = getArguments().getString("listType");
        linkType = getArguments().getString("linkType");
        firstTimeFetch = getArguments().getBoolean("firstTimeFetch");
        bottomMargin = getArguments().getBoolean("bottomMargin");
        context = getContext();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View rootView;
        // The first view is kept and returned again when the pager rebuilds the view, so the rows,
        // adapter and scroll listener keep their state.
        if (fragmentView != null) {
            rootView = fragmentView;
        } else {
            rootView = inflater.inflate(R.layout.fragment_link_list, container, false);
            fragmentView = rootView;
            lstView = (ListView) rootView.findViewById(R.id.listView);
            lstView.setOnItemClickListener(this);
            lstView.setDivider(null);
            lstView.setOnScrollListener(new LazyLoader() {
                @Override
                public void loadMore (AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                    // Asks for the page after the last accepted one; a repeated answer for the
                    // same page is dropped by the page check in fetchListListener.
                    fetchLinkList(currentPage + 1);
                }
            });
            adapter = new LinkListArrayAdapter(activity, new ArrayList<LinkInfo>(), this);
            lstView.setAdapter(adapter);
            // Without bottomMargin, the list's bottom margin is set to 0 and the other margins are
            // kept.
            if (!bottomMargin) {
                ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams) lstView.getLayoutParams();
                params.setMargins(params.leftMargin, params.topMargin, params.rightMargin, 0);
                lstView.setLayoutParams(params);
            }
            progBar = (ProgressBar) rootView.findViewById(R.id.progressBar);
        }
        return rootView;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Only an empty list is fetched, so a reused view that still has rows does not refetch.
        if (adapter.getCount() == 0 && firstTimeFetch) {
            fetchLinkList(1);

        }

    }

    @Override
    public void setUserVisibleHint(boolean visible) {
        super.setUserVisibleHint(visible);
    }

    /**
     * progBar is set only once the view exists, so a fragment without a view does not fetch here;
     * an emptied list, such as after clear(false), refetches page 1.
     */
    public void onFocus() {
        if (progBar != null && adapter.getCount() == 0)
            fetchLinkList(1);
    }

    /**
     * Pages are 1-based. A new request goes out even while one is pending; only its answer is
     * taken.
     */
    private void fetchLinkList(int page) {
        WebAPIRequest req = new WebAPIRequest(activity, fetchListListener, "link.list");
        req.addParam("type", listType);
        req.addParam("link_type", linkType);
        req.addParam("page", String.valueOf(page));
        req.addParam("category", String.valueOf(category));

        if (listType.equals("search"))
            req.addParam("keyword", keyword);

        // Host parameters are added after the list parameters.
        MyApplication.hostMan.appendNeededParams(req);
        // Recorded before exec so the answer can be matched against the latest request.
        lastListRequest = req;
        req.exec(false, true);
        progBar.setVisibility(View.VISIBLE);
    }


    /**
     * Restarts the list from the first page, filtered by the given keyword.
     * @param keyword
     */
    @Override
    public void searchFor(String keyword) {
        this.keyword = keyword;
        // Resetting the page makes the page 1 answer acceptable; the old rows stay until that
        // answer arrives and replaces them.
        currentPage = 0;
        fetchLinkList(currentPage + 1);

    }

    /**
     * Empties the list at once and resets paging. Only with reload is page 1 fetched now;
     * otherwise onFocus or onViewCreated fetches it later.
     */
    public void clear(boolean reload) {
        currentPage = 0;
        if (adapter != null) {
            adapter.clear();
            adapter.notifyDataSetChanged();
        }
        if (reload)
            fetchLinkList(currentPage + 1);
    }

    public void setCategory(int category) {
        this.category = category;
    }

    private final WebAPIRequest.WebAPIRequestListener fetchListListener = new WebAPIRequest.WebAPIRequestListener() {
        @Override
        public void onWebAPIRequestResult(WebAPIRequest request, String status, boolean success, APIResponse response) {
            // The progress bar is hidden on every answer, whether accepted or not.
            progBar.setVisibility(View.GONE);
            if (success && response.getObjectOutput("links") instanceof JSONArray) {
                JSONArray links = (JSONArray) response.getObjectOutput("links");
                // Only the latest request's answer for the next expected page is accepted. For
                // example, with currentPage 2 only page 3 is taken, so stale or duplicate
                // responses, such as an earlier search's, are dropped.
                if (request == lastListRequest && response.getIntOutput("page") == currentPage + 1) {
                    currentPage = response.getIntOutput("page");
                    // Page 1 replaces the list; later pages append to it.
                    if (currentPage == 1)
                        adapter.clear();
                    ArrayList<LinkInfo> list = new ArrayList<LinkInfo>();
                    try {
                        for (int i = 0; i < links.length(); i++) {
                            JSONObject item = links.getJSONObject(i);
                            // The server sends liked and boosted as strings, where "1" means true;
                            // status_text is optional and defaults to empty. A parse error ends
                            // the loop, and links parsed before it are still added.
                            LinkInfo linkInfo = new LinkInfo(listType,
                                    linkType,
                                    item.getInt("index"),
                                    item.getInt("id"),
                                    item.getString("name"),
                                    item.getString("title"),
                                    item.getString("description"),
                                    item.getInt("like_count"),
                                    item.getString("liked").equals("1"),
                                    item.getString("boosted").equals("1"),
                                    item.getString("pic"),
                                    item.has("status_text")? item.getString("status_text") : "");
                            list.add(linkInfo);
                            // Images are downloaded only when the link has one that is not yet on
                            // disk; OnImageDownloadDone saves the result.
                            if (linkInfo.imageAvailable() && !linkInfo.imageExists()) {
                                DownloadImageTask.performImageDownload(linkInfo, linkInfo.imageURL, LinkListFragment.this);
                            }
                        }
                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }
                    adapter.addAll(list);
                    adapter.notifyDataSetChanged();
                }
            }
        }
    };

    private final WebAPIRequest.WebAPIRequestListener likeResultListener = new WebAPIRequest.WebAPIRequestListener() {
        @Override
        public void onWebAPIRequestResult(WebAPIRequest request, String status, boolean success, APIResponse response) {
            // The server's count and liked state replace the row's values; a link that is no
            // longer listed is ignored.
            if (success) {
                int linkID = response.getIntOutput("link_id");
                int likeCount = response.getIntOutput("like_count");
                LinkInfo link = adapter.findById(linkID);
                if (link != null) {
                    link.likeCount = likeCount;
                    link.liked = response.getStrOutput("liked").equals("1");
                    adapter.notifyDataSetChanged();
                }
            }
        }
    };

    /**
     * Row taps are handled by the adapter's child listeners instead.
     */
    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {


    }

    @Override
    public void onLikeClick(LinkInfo linkInfo) {
        // Nothing changes locally here; the row updates only when likeResultListener gets the
        // answer.
        adapter.notifyDataSetChanged();
        WebAPIRequest req = new WebAPIRequest(activity, likeResultListener, "link.like");
        MyApplication.hostMan.appendNeededParams(req);
        req.addParam("link_id", String.valueOf(linkInfo.id));
        req.exec(false, true);
    }

    @Override
    public void onDetailClick(LinkInfo linkInfo) {
        // Own links open a separate detail page; the link's id is passed as the page parameter and
        // its title as the heading.
        String page = "http://links.example/account/" + (listType.equals(TYPE_MINE)? "my_link_detail.php" : "link_detail.php");
        ContentViewActivity.open(context, page, linkInfo.title, "id=" + String.valueOf(linkInfo.id));
        if (listType.equals(TYPE_MINE))  {
            reloadOnReturn = true;
        }
    }


    @Override
    public void onItemClick(LinkInfo linkInfo) {
        MyApplication.openLinkOnTelegram(linkInfo.getLink());
    }


    @Override
    public void OnImageDownloadDone(Object dataObject, boolean success, Bitmap bitmap) {
        LinkInfo link = adapter.findById(((LinkInfo) dataObject).id);
        // A link no longer listed, after a clear, search or reload, is skipped.
        if (success && link != null) {
            // Saves the bitmap to the link's image path as PNG; PNG is lossless, so the quality
            // value 90 is ignored.
            String fileName = link.imagePath();
            FileOutputStream out = null;
            try {
                out = new FileOutputStream(fileName);
                bitmap.compress(Bitmap.CompressFormat.PNG, 90, out);
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                try{
                    // Catching Throwable also covers out being null when the file could not be
                    // opened.
                    out.close();
                } catch (Throwable ignore) {}
            }
            // Redraws the rows so that getView loads the saved bitmap.
            adapter.notifyDataSetChanged();

        }
    }

    /**
     * Starts again at page 1; the list is replaced when that answer arrives.
     */
    private void reloadPage() {
        currentPage = 0;
        fetchLinkList(currentPage + 1);
    }

    @Override
    public void onResume() {
        super.onResume();
        if (reloadOnReturn) {
            // The flag is cleared first so the reload happens once per return.
            reloadOnReturn = false;
            reloadPage();

        }
    }
}
