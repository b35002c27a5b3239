/*
 * Lists the categories of one link type as radio buttons and returns the chosen category's id as
 * the activity result code. The category JSON comes from Setting, or from the bundled string
 * resource when the saved copy is empty. It is an object keyed by link type, where each key maps
 * to an array of items holding "title" and "id". Choosing an option finishes the screen at once.
 */
package com.evsarex.telegramlinks;

import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.Menu;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import org.json.JSONArray;
import org.json.JSONObject;

public class FilterActivity extends MasterActivity {
    public static final int RequestCode = 11;
    private String linkType = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_filter);
        Intent intent = getIntent();
        if (intent != null) {
            // A missing linkType extra makes getJSONArray below fail; the failure is caught and
            // the list stays empty.
            linkType = intent.getStringExtra("linkType");
            loadOptions(intent.getIntExtra("currentCategory", 0));
        }
    }

    private void loadOptions(int currentCategory) {
        Setting setting = new Setting(this);
        String json = setting.categoriesJson;
        if (json.length() == 0)
            json = getResources().getString(R.string.categoriess_json);
        try {
            JSONObject catsOb = new JSONObject(json);
            JSONArray linkCatsOb = catsOb.getJSONArray(linkType);

            for(int i = 0; i < linkCatsOb.length(); i++) {
                JSONObject item = (JSONObject) linkCatsOb.get(i);
                // For example, with currentCategory 3 and items with ids 1 and 3, only the second
                // button starts checked.
                addOption(item.getString("title"), item.getInt("id"), item.getInt("id") == currentCategory);
            }
        }
        catch(Exception ex) {
            ex.printStackTrace();
        }

    }

    private void addOption(String title, int id, boolean isChecked) {
        RadioGroup rg = (RadioGroup) findViewById(R.id.radioGroup);
        RadioButton rb = new RadioButton(this);

        rb.setText(title);
        // The category id serves as both the view id and the returned result code, so two
        // categories with the same id would clash.
        rb.setId(id);
        rb.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
        Typeface tf = Typeface.createFromAsset(getAssets(), "fonts/IRAN Sans.ttf");
        rb.setTypeface(tf);
        RadioGroup.LayoutParams lp =
                new RadioGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        rg.addView(rb, lp);
        // The button is checked before the listener is attached, so the preselection does not end
        // the screen.
        if (isChecked)
            rb.setChecked(true);
        rb.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    // The result code is the category id rather than RESULT_OK; the returned
                    // intent is empty.
                    setResult(buttonView.getId(), new Intent());
                    finish();
                }
            }
        });
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        return true;
    }
}
