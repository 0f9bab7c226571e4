package com.dorvania.yicamera.view.slidebar;

import java.util.ArrayList;
import java.util.List;

/**
 * The sections a BubbleScroller shows: the letters A to Z, then "#" for names that start with
 * anything else.
 */
public class SectionScrollAdapter {

    private final List<Section> sections = new ArrayList<>();

    public SectionScrollAdapter() {
        for (char c = 'A'; c <= 'Z'; c++) {
            sections.add(new Section(String.valueOf(c)));
        }
        sections.add(new Section("#"));
    }

    public int getSectionCount() {
        return sections.size();
    }

    /**
     * sectionIndex must lie in 0 until getSectionCount().
     */
    public Section fromSectionIndex(int sectionIndex) {
        return sections.get(sectionIndex);
    }

    /**
     * The index of the section with exactly this title (case counts), or -1 when there is none.
     */
    public int getSectionIndex(String title) {
        for (int i = 0; i < sections.size(); i++) {
            if (sections.get(i).getTitle().equals(title)) {
                return i;
            }
        }
        return -1;
    }

    public static class Section {
        private final String title;

        public Section(String title) {
            this.title = title;
        }

        public String getTitle() {
            return title;
        }
    }
}
