/*
 * Maps the search response from JSON. The field names match the JSON keys exactly, which is why
 * they keep their underscores. search stays null until it is filled from JSON. Search has only a
 * public no-argument constructor and getters, so its fields are set by reflection, as UtilJS does
 * through Gson.
 */
package com.ixvodex.media.models;

import java.util.List;

/** The search server's response: {"search": [{"video_id", "name", "time", "thumbnail", "thumbnail_disc"}]}. */
public class ResultYoutubeV3 {
    private List<Search> search;

    public List<Search> getSearch() {
        return search;
    }

    public static class Search {
        private String video_id;
        private String name;
        private String time;
        private String thumbnail;
        private String thumbnail_disc;

        public Search() {
        }

        public String getVideo_id() {
            return video_id;
        }

        public String getName() {
            return name;
        }

        public String getTime() {
            return time;
        }

        public String getThumbnail() {
            return thumbnail;
        }

        public String getThumbnail_disc() {
            return thumbnail_disc;
        }
    }
}
