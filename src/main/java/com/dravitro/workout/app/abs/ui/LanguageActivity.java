/*
 * Lets the user pick the app language from a fixed list of fourteen entries and stores the choice
 * in AppPreferences as a JSON string with "language" and "country" keys. loadLanguages fills the
 * list and, when nothing is saved yet, derives a first choice from the device locale. The adapter
 * reads the saved JSON for every row to decide where the check mark goes. Tapping a row saves the
 * new choice, applies its locale to this activity and to the application, and leaves the screen
 * with the left-enter, right-exit transition.
 */
package com.dravitro.workout.app.abs.ui;

import android.content.Context;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.imtiyu.imty.R;
import com.live.lib.Live;
import com.dravitro.workout.app.abs.WorkoutApplication;
import com.dravitro.workout.app.abs.model.LanguageItem;
import com.dravitro.workout.app.abs.manager.ActivityHelper;
import com.dravitro.workout.app.abs.manager.AppConfig;
import com.dravitro.workout.app.abs.manager.AppPreferences;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

public class LanguageActivity extends AppCompatActivity implements View.OnClickListener , AdapterView.OnItemClickListener {
    private static final String TAG = LanguageActivity.class.getSimpleName();

    /**
     * The order entries are added in is the order shown on screen, so a row position indexes
     * straight into this list in onItemClick.
     */
    private ArrayList<LanguageItem> languages = new ArrayList<LanguageItem>();
    private LanguageAdapter adapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_language);
        loadLanguages();
        initView();
        Live.sharedInstance().showPermissionSettingPage(LanguageActivity.this);
    }

    private void initView(){
        ImageView menuImg = (ImageView) findViewById(R.id.main_menu);
        menuImg.setOnClickListener(this);

        ListView languageList = (ListView) findViewById(R.id.languagelist);
        adapter = new LanguageAdapter(this, languages);
        languageList.setAdapter(adapter);
        languageList.setOnItemClickListener(this);
    }

    private void loadLanguages(){
        LanguageItem english = new LanguageItem("English", "en");
        languages.add(english);

        LanguageItem spanish = new LanguageItem("Español", "es");
        languages.add(spanish);

        LanguageItem german = new LanguageItem("Deutsch", "de");
        languages.add(german);

        LanguageItem french = new LanguageItem("Français", "fr");
        languages.add(french);

        LanguageItem russian = new LanguageItem("Русский", "ru");
        languages.add(russian);

        LanguageItem korean = new LanguageItem("한국어", "ko");
        languages.add(korean);

        LanguageItem japanese = new LanguageItem("日本語", "ja");
        languages.add(japanese);

        LanguageItem arabic = new LanguageItem("لغة عربية", "ar");
        languages.add(arabic);

        LanguageItem portuguese = new LanguageItem("Português", "pt");
        languages.add(portuguese);

        LanguageItem indonesia = new LanguageItem("Indonesia", "in");
        languages.add(indonesia);

        LanguageItem melayu = new LanguageItem("Melayu", "ms");
        languages.add(melayu);

        LanguageItem hindi = new LanguageItem("हिन्दी", "hi");
        languages.add(hindi);

        // Only the two Chinese entries carry a country code, and "TW" and "CN" are what tell them
        // apart; every other entry is identified by language alone.
        LanguageItem traditionalChinese = new LanguageItem("中文繁体", "zh", "TW");
        languages.add(traditionalChinese);

        LanguageItem chinese = new LanguageItem("中文简体", "zh", "CN");
        languages.add(chinese);

        String localLanguage = AppPreferences.getInstance(this).getLanguageJson();
        if (AppConfig.DEBUG)
            Log.e(TAG, "localLanguage:" + localLanguage);
        try {
            // This runs only while no choice has been saved. Its result is written back, so later
            // launches keep the stored value instead of following the device locale.
            if(TextUtils.isEmpty(localLanguage)){
                JSONObject json = new JSONObject();
                Locale locale = Locale.getDefault();
                // English with an empty country is the fallback when the device language matches
                // no entry.
                json.put("language", Locale.ENGLISH.getLanguage());
                json.put("country", "");

                String systemLanguage = Locale.getDefault().getLanguage();
                // The loop does not stop at a match, so the last matching entry wins. An entry
                // with a country needs both language and country to match: a zh-TW device gets
                // zh/TW, a zh-HK device matches neither Chinese entry and stays English, and an es
                // device gets Spanish.
                for(LanguageItem item : languages){
                    if(systemLanguage.equals(item.getLocale())){
                        if(!TextUtils.isEmpty(item.getCountry())){
                            String country = locale.getCountry();
                            if(item.getCountry().equals(country)){
                                json.put("language", item.getLocale());
                                json.put("country", item.getCountry());
                            }
                        }else{
                            json.put("language", item.getLocale());
                            json.put("country", item.getCountry());
                        }
                    }
                }
                AppPreferences.getInstance(this).setLanguageJson(json.toString());
            }
        } catch (Exception e) {
            // Any failure while building or saving the JSON is only printed, and the preference
            // stays unset.
            e.printStackTrace();
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        LanguageItem item = languages.get(position);
        // This is the same JSON shape loadLanguages writes, so the adapter reads both the same
        // way.
        JSONObject json = new JSONObject();
        try {
            json.put("language", item.getLocale());
            json.put("country", item.getCountry());
        } catch (JSONException e) {
            e.printStackTrace();
        }
        AppPreferences.getInstance(this).setLanguageJson(json.toString());
        // The rows are redrawn right away so the check mark moves to the tapped entry.
        adapter.notifyDataSetChanged();

        Locale locale;
        // With a country, a two-part locale such as zh_TW is built; without one, the locale has
        // the language only.
        if(!TextUtils.isEmpty(item.getCountry())){
            locale = new Locale(item.getLocale(), item.getCountry());
        }else{
            locale = new Locale(item.getLocale());
        }
        // The choice is saved before the locale is applied, so anything reading the preference
        // during the change already sees the new value.
        ActivityHelper.getInstance(this).applyLocale(this, locale);
        ActivityHelper.getInstance(this).applyLocale(WorkoutApplication.getInstance(), locale);

        // The screen is left through back navigation right after the locale is applied.
        onBackPressed();
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if(id == R.id.main_menu){
            finish();
        }
    }

    /**
     * Both the menu button and back navigation end here, so every way out uses the same slide
     * transition.
     */
    @Override
    public void finish() {
        super.finish();
        overridePendingTransition(R.anim.activity_left_enter, R.anim.activity_right_exit);
    }

    /**
     * Shows each language item with a check mark on the saved choice. getCount treats a null list
     * as empty.
     */
    class LanguageAdapter extends BaseAdapter {

        private Context context;
        private List<LanguageItem> items=null;
        private LayoutInflater inflater;

        public LanguageAdapter(Context context, List<LanguageItem> items)
        {
            this.items = items;
            this.context = context;
            inflater = LayoutInflater.from(context);
        }
        @Override
        public int getCount() {
            if(items != null)
                return items.size();
            else
                return 0;
        }

        @Override
        public Object getItem(int position) {
            return items.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            LanguageItem item = items.get(position);
            ViewHolder holder=null;
            // Each row is inflated once, without being attached to the parent, and is reused
            // afterwards through the ViewHolder tag.
            if(convertView==null)
            {
                holder=new ViewHolder();
                convertView=inflater.inflate(R.layout.language_list_item, parent, false);
                holder.languageName =(TextView)convertView.findViewById(R.id.language);
                holder.checkImage = (ImageView) convertView.findViewById(R.id.check_image);
                convertView.setTag(holder);
            }else
            {
                holder=(ViewHolder)convertView.getTag();
            }

            holder.languageName.setText(item.getDisplayName());

            // The saved JSON is read again for every row. A choice saved in onItemClick therefore
            // shows after notifyDataSetChanged, with no extra state in the adapter.
            String localLanguage = AppPreferences.getInstance(context).getLanguageJson();
            try {
                JSONObject json = new JSONObject(localLanguage);
                String language = json.optString("language");
                String country = json.optString("country");
                //显示打钩
                if(!TextUtils.isEmpty(country)){
                    if(TextUtils.equals(country, item.getCountry())){
                        holder.checkImage.setVisibility(View.VISIBLE);
                    }else{
                        holder.checkImage.setVisibility(View.GONE);
                    }
                }else{
                    if(TextUtils.equals(language, item.getLocale())){
                        holder.checkImage.setVisibility(View.VISIBLE);
                    }else{
                        holder.checkImage.setVisibility(View.GONE);
                    }
                }
            } catch (JSONException e) {
                // If the saved string does not parse, for example when it is empty, the row keeps
                // whatever check mark visibility its reused view already had.
                e.printStackTrace();
            }
            return convertView;
        }

        class ViewHolder{
            private TextView languageName;
            private ImageView checkImage;
        }
    }
}
