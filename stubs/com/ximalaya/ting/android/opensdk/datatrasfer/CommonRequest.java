// Stand-in for the online radio SDK's CommonRequest: answers the app's list requests from a
// catalogue file instead of the radio service.
//
// The run names the file with the Java system property "radio.catalogue" (a path to a UTF-8
// JSON file). The file is read again on every request. Its format (ids are numbers; keys marked
// "?" may be left out):
//
// {
//   "categories":             [ {"id": 1, "name": "Music"} ],
//   "recommended_categories": [ {"category_id": 1, "name": "Hot music"} ],
//   "announcer_categories":   [ {"id": 7, "name": "Hosts"} ],
//   "announcers":  [ {"id": 70, "vcategory_id": 7, "nickname": "Ann", "avatar_url"?: "file:///a.png"} ],
//   "albums":      [ {"id": 100, "category_id": 1, "announcer_id": 70, "title": "Songs",
//                     "cover_url_large"?: "file:///c.png"} ],
//   "tracks":      [ {"album_id": 100, "announcer_id": 70, "title": "Song 1", "intro"?: "",
//                     "play_count"?: 3, "cover_url_large"?: "", "play_url": "/sdcard/song1.mp3"} ]
// }
//
// Requests and their parameters (lists keep the catalogue's order):
//   getRecommendCategory, getCategories, getAnnouncerCategoryList: no parameters, whole lists.
//   getAlbums:          category_id, page, count   (albums of that category)
//   getAnnouncerList:   vcategory_id, page, count  (announcers of that announcer category;
//                       calc_dimension is accepted and ignored)
//   getAnnouncerAlbums: announcer_id, page, count  (albums of that announcer)
//   getTracks:          album_id, page, count      (tracks of that album; sort "asc" is the
//                       catalogue's order)
// page starts at 1 (default 1); count defaults to setDefaultPagesize's value. A page past the
// end is empty. Results arrive on the main thread after the call returns. onError codes:
// 1 catalogue not set, unreadable or malformed; 2 unknown id; 3 missing or bad parameter.
package com.ximalaya.ting.android.opensdk.datatrasfer;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.ximalaya.ting.android.opensdk.model.album.Album;
import com.ximalaya.ting.android.opensdk.model.album.AlbumList;
import com.ximalaya.ting.android.opensdk.model.album.Announcer;
import com.ximalaya.ting.android.opensdk.model.announcer.AnnouncerCategory;
import com.ximalaya.ting.android.opensdk.model.announcer.AnnouncerCategoryList;
import com.ximalaya.ting.android.opensdk.model.announcer.AnnouncerList;
import com.ximalaya.ting.android.opensdk.model.category.Category;
import com.ximalaya.ting.android.opensdk.model.category.CategoryList;
import com.ximalaya.ting.android.opensdk.model.category.HumanRecommendCategory;
import com.ximalaya.ting.android.opensdk.model.category.HumanRecommendCategoryList;
import com.ximalaya.ting.android.opensdk.model.track.Track;
import com.ximalaya.ting.android.opensdk.model.track.TrackList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class CommonRequest {

    private static final String CATALOGUE_PROPERTY = "radio.catalogue";

    private static final int ERROR_CATALOGUE = 1;
    private static final int ERROR_UNKNOWN_ID = 2;
    private static final int ERROR_PARAMETER = 3;

    private static CommonRequest instance;
    private static int defaultPagesize = 20;

    public static synchronized CommonRequest getInstanse() {
        if (instance == null) {
            instance = new CommonRequest();
        }
        return instance;
    }

    /**
     * The catalogue needs no key, so the app secret is not used.
     */
    public void init(Context context, String appSecret) {
    }

    public void setDefaultPagesize(int size) {
        defaultPagesize = size;
    }

    public static void getRecommendCategory(Map<String, String> params,
            IDataCallBack<HumanRecommendCategoryList> callBack) {
        answer(params, callBack, new Query<HumanRecommendCategoryList>() {
            @Override
            HumanRecommendCategoryList run(JSONObject catalogue, Map<String, String> params)
                    throws JSONException {
                JSONArray items = catalogue.getJSONArray("recommended_categories");
                ArrayList<HumanRecommendCategory> list = new ArrayList<HumanRecommendCategory>();
                for (int i = 0; i < items.length(); i++) {
                    JSONObject item = items.getJSONObject(i);
                    list.add(new HumanRecommendCategory(item.getLong("category_id"), item.getString("name")));
                }
                return new HumanRecommendCategoryList(list);
            }
        });
    }

    public static void getCategories(Map<String, String> params, IDataCallBack<CategoryList> callBack) {
        answer(params, callBack, new Query<CategoryList>() {
            @Override
            CategoryList run(JSONObject catalogue, Map<String, String> params) throws JSONException {
                JSONArray items = catalogue.getJSONArray("categories");
                ArrayList<Category> list = new ArrayList<Category>();
                for (int i = 0; i < items.length(); i++) {
                    JSONObject item = items.getJSONObject(i);
                    list.add(new Category(item.getLong("id"), item.getString("name")));
                }
                return new CategoryList(list);
            }
        });
    }

    public static void getAnnouncerCategoryList(Map<String, String> params,
            IDataCallBack<AnnouncerCategoryList> callBack) {
        answer(params, callBack, new Query<AnnouncerCategoryList>() {
            @Override
            AnnouncerCategoryList run(JSONObject catalogue, Map<String, String> params)
                    throws JSONException {
                JSONArray items = catalogue.getJSONArray("announcer_categories");
                ArrayList<AnnouncerCategory> list = new ArrayList<AnnouncerCategory>();
                for (int i = 0; i < items.length(); i++) {
                    JSONObject item = items.getJSONObject(i);
                    list.add(new AnnouncerCategory(item.getLong("id"), item.getString("name")));
                }
                return new AnnouncerCategoryList(list);
            }
        });
    }

    public static void getAlbums(Map<String, String> params, IDataCallBack<AlbumList> callBack) {
        answer(params, callBack, new Query<AlbumList>() {
            @Override
            AlbumList run(JSONObject catalogue, Map<String, String> params)
                    throws JSONException, RequestException {
                long categoryId = idParam(params, "category_id");
                requireId(catalogue.getJSONArray("categories"), "id", categoryId, "category");
                return albumPage(catalogue, "category_id", categoryId, params);
            }
        });
    }

    public static void getAnnouncerAlbums(Map<String, String> params, IDataCallBack<AlbumList> callBack) {
        answer(params, callBack, new Query<AlbumList>() {
            @Override
            AlbumList run(JSONObject catalogue, Map<String, String> params)
                    throws JSONException, RequestException {
                long announcerId = idParam(params, "announcer_id");
                requireId(catalogue.getJSONArray("announcers"), "id", announcerId, "announcer");
                return albumPage(catalogue, "announcer_id", announcerId, params);
            }
        });
    }

    public static void getAnnouncerList(Map<String, String> params, IDataCallBack<AnnouncerList> callBack) {
        answer(params, callBack, new Query<AnnouncerList>() {
            @Override
            AnnouncerList run(JSONObject catalogue, Map<String, String> params)
                    throws JSONException, RequestException {
                long vcategoryId = idParam(params, "vcategory_id");
                requireId(catalogue.getJSONArray("announcer_categories"), "id", vcategoryId, "announcer category");
                List<JSONObject> items = select(catalogue.getJSONArray("announcers"), "vcategory_id", vcategoryId);
                int[] range = pageRange(items.size(), params);
                ArrayList<Announcer> list = new ArrayList<Announcer>();
                for (int i = range[0]; i < range[1]; i++) {
                    list.add(announcer(items.get(i)));
                }
                return new AnnouncerList(list, range[2]);
            }
        });
    }

    public static void getTracks(Map<String, String> params, IDataCallBack<TrackList> callBack) {
        answer(params, callBack, new Query<TrackList>() {
            @Override
            TrackList run(JSONObject catalogue, Map<String, String> params)
                    throws JSONException, RequestException {
                long albumId = idParam(params, "album_id");
                requireId(catalogue.getJSONArray("albums"), "id", albumId, "album");
                List<JSONObject> items = select(catalogue.getJSONArray("tracks"), "album_id", albumId);
                int[] range = pageRange(items.size(), params);
                JSONArray announcers = catalogue.getJSONArray("announcers");
                ArrayList<Track> list = new ArrayList<Track>();
                for (int i = range[0]; i < range[1]; i++) {
                    JSONObject item = items.get(i);
                    JSONObject announcer = requireId(announcers, "id", item.getLong("announcer_id"), "announcer");
                    list.add(new Track(item.getString("title"), item.optString("intro"),
                            item.optInt("play_count"), announcer(announcer),
                            item.optString("cover_url_large"), item.getString("play_url")));
                }
                return new TrackList(list, range[2]);
            }
        });
    }

    private abstract static class Query<T> {
        abstract T run(JSONObject catalogue, Map<String, String> params)
                throws JSONException, RequestException;
    }

    private static class RequestException extends Exception {
        final int code;

        RequestException(int code, String message) {
            super(message);
            this.code = code;
        }
    }

    /**
     * Runs the query now and hands its result or error to the callback on the main thread.
     */
    private static <T> void answer(Map<String, String> params, final IDataCallBack<T> callBack, Query<T> query) {
        T result = null;
        int code = 0;
        String message = null;
        try {
            // Unlike the SDK, which sends its requests to the radio service in the background,
            // this stub reads and parses the catalogue file right here on the calling thread, so a
            // call made from the main thread waits for the file; only the callback is posted.
            result = query.run(readCatalogue(), params);
        } catch (RequestException e) {
            code = e.code;
            message = e.getMessage();
        } catch (JSONException e) {
            code = ERROR_CATALOGUE;
            message = "catalogue malformed: " + e.getMessage();
        }
        final T answer = result;
        final int errorCode = code;
        final String errorMessage = message;
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (errorMessage == null) {
                    callBack.onSuccess(answer);
                } else {
                    callBack.onError(errorCode, errorMessage);
                }
            }
        });
    }

    private static JSONObject readCatalogue() throws RequestException, JSONException {
        String path = System.getProperty(CATALOGUE_PROPERTY);
        if (path == null) {
            throw new RequestException(ERROR_CATALOGUE, "catalogue not set: " + CATALOGUE_PROPERTY);
        }
        try {
            InputStream in = new FileInputStream(path);
            try {
                ByteArrayOutputStream out = new ByteArrayOutputStream();
                byte[] buffer = new byte[8192];
                int n;
                while ((n = in.read(buffer)) != -1) {
                    out.write(buffer, 0, n);
                }
                return new JSONObject(out.toString("UTF-8"));
            } finally {
                in.close();
            }
        } catch (IOException e) {
            throw new RequestException(ERROR_CATALOGUE, "catalogue unreadable: " + e.getMessage());
        }
    }

    private static long idParam(Map<String, String> params, String key) throws RequestException {
        String value = params.get(key);
        try {
            return Long.parseLong(value);
        } catch (NumberFormatException e) {
            throw new RequestException(ERROR_PARAMETER, "bad " + key + ": " + value);
        }
    }

    private static int intParam(Map<String, String> params, String key, int defaultValue)
            throws RequestException {
        String value = params.get(key);
        if (value == null) {
            return defaultValue;
        }
        try {
            int number = Integer.parseInt(value);
            if (number >= 1) {
                return number;
            }
        } catch (NumberFormatException e) {
            // reported below
        }
        throw new RequestException(ERROR_PARAMETER, "bad " + key + ": " + value);
    }

    /**
     * Returns {first index, end index, total pages} of the requested page over total items.
     */
    private static int[] pageRange(int total, Map<String, String> params) throws RequestException {
        int page = intParam(params, "page", 1);
        int count = intParam(params, "count", defaultPagesize);
        int first = (int) Math.min((long) (page - 1) * count, total);
        int end = (int) Math.min((long) page * count, total);
        return new int[] {first, end, (total + count - 1) / count};
    }

    private static JSONObject requireId(JSONArray items, String key, long id, String what)
            throws JSONException, RequestException {
        List<JSONObject> found = select(items, key, id);
        if (found.isEmpty()) {
            throw new RequestException(ERROR_UNKNOWN_ID, "unknown " + what + " id: " + id);
        }
        return found.get(0);
    }

    private static List<JSONObject> select(JSONArray items, String key, long id) throws JSONException {
        List<JSONObject> found = new ArrayList<JSONObject>();
        for (int i = 0; i < items.length(); i++) {
            JSONObject item = items.getJSONObject(i);
            if (item.getLong(key) == id) {
                found.add(item);
            }
        }
        return found;
    }

    private static AlbumList albumPage(JSONObject catalogue, String key, long id, Map<String, String> params)
            throws JSONException, RequestException {
        List<JSONObject> items = select(catalogue.getJSONArray("albums"), key, id);
        int[] range = pageRange(items.size(), params);
        ArrayList<Album> list = new ArrayList<Album>();
        for (int i = range[0]; i < range[1]; i++) {
            JSONObject item = items.get(i);
            list.add(new Album(item.getLong("id"), item.getString("title"), item.optString("cover_url_large")));
        }
        return new AlbumList(list, range[2]);
    }

    private static Announcer announcer(JSONObject item) throws JSONException {
        return new Announcer(item.getLong("id"), item.getString("nickname"), item.optString("avatar_url"));
    }
}
