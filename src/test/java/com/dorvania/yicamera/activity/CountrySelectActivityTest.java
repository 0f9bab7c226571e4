/*
 * Reads the country list as it is displayed by binding every adapter position into a new holder. A
 * row reads as a country name, or as a section letter when it has no country view. The first test
 * checks English sort order with letter headers. It then taps Germany and checks that the result
 * and the chosen region are saved. The second test runs in Chinese (China) and checks that Chinese
 * names are filed under their pinyin initials.
 */
package com.dorvania.yicamera.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import androidx.recyclerview.widget.RecyclerView;

import com.dorvania.yicamera.R;
import com.dorvania.yicamera.bean.gson.LocaleInfo;
import com.dorvania.yicamera.config.RegionConfig;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;

import java.util.ArrayList;
import java.util.List;

import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class CountrySelectActivityTest {

    /** Section letters and country names in row order, as the list shows them. */
    private static List<String> rows(RecyclerView list) {
        List<String> rows = new ArrayList<>();
        RecyclerView.Adapter<?> adapter = list.getAdapter();
        for (int i = 0; i < adapter.getItemCount(); i++) {
            // A new holder per position reads every row, including rows that would be off screen
            // and so have no laid-out view.
            RecyclerView.ViewHolder holder = adapter.createViewHolder(list, adapter.getItemViewType(i));
            ((RecyclerView.Adapter<RecyclerView.ViewHolder>) adapter).bindViewHolder(holder, i);
            android.widget.TextView text = holder.itemView.findViewById(R.id.tvCountry);
            // Section header rows have no tvCountry, so the header's text view is read instead.
            if (text == null) {
                text = holder.itemView.findViewById(R.id.tvCountrySection);
            }
            rows.add(text.getText().toString());
        }
        return rows;
    }

    /** The section letter that the row of the given name stands under. */
    private static String sectionOf(List<String> rows, String name) {
        int i = rows.indexOf(name);
        // Section letters are the only one-character rows. The name must be in the list: indexOf
        // gives -1 otherwise, and get(-1) throws.
        while (rows.get(i).length() != 1) {
            i--;
        }
        return rows.get(i);
    }

    @Test
    public void listsCountriesSortedByEnglishNameAndReturnsThePickedOne() {
        ActivityController<CountrySelectActivity> controller = Robolectric.buildActivity(CountrySelectActivity.class).setup();
        CountrySelectActivity activity = controller.get();
        RecyclerView list = activity.findViewById(R.id.recyclerView);

        List<String> rows = rows(list);
        // Every country row plus 18 section-letter headers.
        assertEquals(RegionConfig.locales.size() + 18, rows.size());
        assertEquals("A", rows.get(0));
        assertEquals("Australia", rows.get(1));
        assertEquals("B", rows.get(2));
        assertEquals("Brazil", rows.get(3));
        assertEquals("Vietnam", rows.get(rows.size() - 1));

        int germany = rows.indexOf("Germany");
        // Measure and lay out by hand at 1080 by 10000 so Germany's row has a laid-out holder to
        // click.
        list.measure(0, 0);
        list.layout(0, 0, 1080, 10000);
        list.findViewHolderForAdapterPosition(germany).itemView.performClick();

        ShadowActivity shadow = shadowOf(activity);
        assertEquals(Activity.RESULT_OK, shadow.getResultCode());
        assertTrue(activity.isFinishing());
        // Picking Germany sets locale DE, which maps to the EU server region.
        assertEquals("DE", RegionConfig.getCurrentLocale().code);
        assertEquals("EU", RegionConfig.getServerRegion());
    }

    @Test
    @Config(qualifiers = "zh-rCN")
    public void chineseLocaleInChinaSortsByChineseNameUnderPinyinSections() {
        CountrySelectActivity activity = Robolectric.buildActivity(CountrySelectActivity.class).setup().get();
        List<String> rows = rows(activity.findViewById(R.id.recyclerView));
        // Sections follow pinyin initials: Aodaliya under A, Zhongguo under Z, Riben under R.
        assertEquals("A", sectionOf(rows, "澳大利亚"));
        assertEquals("Z", sectionOf(rows, "中国"));
        assertEquals("R", sectionOf(rows, "日本"));
    }
}
