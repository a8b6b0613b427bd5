/*
 * Gives a script two helpers: one makes an empty result list, the other makes a Search item.
 * newSearch fills a JsonObject under the same keys as Search's fields and lets Gson build the
 * object. Gson sets the private fields by reflection, since Search has no setters.
 */
package com.ixvodex.media.manager;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.ixvodex.media.models.ResultYoutubeV3;

import java.util.ArrayList;

/**
 * The Java side of assets/parse_html.js: the script builds its result list through these.
 */
public class UtilJS {
    public ArrayList<ResultYoutubeV3.Search> newList() {
        return new ArrayList<>();
    }

    public ResultYoutubeV3.Search newSearch(String videoId, String name, String time, String thumbnail, String thumbnailDisc) {
        JsonObject json = new JsonObject();
        json.addProperty("video_id", videoId);
        json.addProperty("name", name);
        json.addProperty("time", time);
        json.addProperty("thumbnail", thumbnail);
        json.addProperty("thumbnail_disc", thumbnailDisc);
        return new Gson().fromJson(json, ResultYoutubeV3.Search.class);
    }
}
