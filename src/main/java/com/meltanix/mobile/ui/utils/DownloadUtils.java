/*
 * Turns rows of a downloads cursor into UI models. Each row holds a JSON string that
 * convertFromString parses into a DownloadedItem with one shared Gson, plus long values read as
 * sizes. mapCursorToSeasons groups rows into seasons, mapCursorToEpisodes lists the rows of one
 * season, and mapCursorToDownloading keeps rows whose two sizes differ. The remaining helpers
 * format byte counts and cap an expiry time.
 */
package com.meltanix.mobile.ui.utils;

import android.database.Cursor;

import com.dravetec.core.model.amcn.feeds.schema.Post;
import com.dravetec.core.utils.Logger;
import com.dravetec.core.utils.Util;
import com.meltanix.mobile.model.downloads.DownloadedEpisode;
import com.meltanix.mobile.model.downloads.DownloadedItem;
import com.meltanix.mobile.model.downloads.DownloadedSeason;
import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.Map;

public class DownloadUtils {

    private static Gson gson = new Gson();

    private DownloadUtils() {}

    public static DownloadedItem convertFromString(String downloadedItemString) {
        DownloadedItem item = null;
        // Malformed JSON is logged and yields null, and each caller then skips that row instead of
        // failing the whole cursor.
        try {
            item = gson.fromJson(downloadedItemString, DownloadedItem.class);
        } catch (JsonSyntaxException e) {
            Logger.e(DownloadUtils.class.getName(), e.getMessage());
        }
        return item;
    }

    public static Collection<DownloadedSeason> mapCursorToSeasons(Cursor cursor) {
        // LinkedHashMap keeps the groups in the order in which their first row appears in the
        // cursor.
        Map<String, DownloadedSeason> res = new LinkedHashMap<>();
        // Rewinding to before the first row makes the loop read every row, even if earlier use
        // already moved the cursor.
        cursor.moveToPosition(-1);
        while (cursor.moveToNext()) {
            DownloadedItem item = convertFromString(cursor.getString(cursor.getColumnIndex("STUB")));
            if (item != null) {
                Post post = item.getPost();
                // Each movie gets a unique key with a row-position suffix so it never merges into
                // another group; ordinary episodes group by season id.
                String seasonPid = "video_movie".equalsIgnoreCase(post.getPostType()) ? "-1" + cursor.getPosition() : post.getMeta().getAmcnFieldRelationSeasonId();
                DownloadedSeason season = res.get(seasonPid);
                // Show name, season label, post and wide image come from the first row of each
                // group, and later rows only add to the size and count.
                if (season == null) {
                    season = new DownloadedSeason();
                    season.setPid(seasonPid);
                    season.setPost(post);
                    if ("video_movie".equalsIgnoreCase(post.getPostType())) {
                        season.setShowName("Movies");
                    } else {
                        season.setShowName(post.getMeta().getAmcnFieldRelationShowDisplay());
                    }
                    season.setSeason(post.getMeta().getAmcnFieldRelationSeasonDisplay());
                    season.setUrl(Util.getImageWideUrl(post.getImages(), true));
                }
                // Sizes add up across the group; for example, two episodes of 300 and 200 bytes
                // give a season of 500 bytes with an episode count of 2.
                season.setContentSize(season.getContentSize() + cursor.getLong(cursor.getColumnIndex("STUB")));
                season.setEpisodesCount(season.getEpisodesCount() + 1);
                // This put stores a newly created group, and for an existing group it puts back
                // the same object.
                res.put(seasonPid, season);
            }
        }
        return res.values();
    }

    public static Collection<DownloadedEpisode> mapCursorToEpisodes(Cursor cursor, String pid) {
        Collection<DownloadedEpisode> res = new ArrayList<>();
        cursor.moveToPosition(-1);
        while (cursor.moveToNext()) {
            DownloadedItem item = convertFromString(cursor.getString(cursor.getColumnIndex("STUB")));
            if (item != null) {
                Post post = item.getPost();
                // Movies match pid "-1" here, so this lookup does not share keys with the
                // position-suffixed ones built for seasons.
                String seasonPid = "video_movie".equalsIgnoreCase(post.getPostType()) ? -1 + "" : post.getMeta().getAmcnFieldRelationSeasonId();
                // The comparison ignores case, and matching rows are returned in cursor order.
                if (seasonPid.equalsIgnoreCase(pid)) {
                    DownloadedEpisode episode = new DownloadedEpisode();
                    episode.setDisplayLayout(item.getDisplayLayout());
                    episode.setPost(post);
                    episode.setContentSize(cursor.getLong(cursor.getColumnIndex("STUB")));
                    res.add(episode);
                }
            }
        }
        return res;
    }

    public static Collection<DownloadedEpisode> mapCursorToDownloading(Cursor cursor) {
        Collection<DownloadedEpisode> res = new ArrayList<>();
        cursor.moveToPosition(-1);
        while (cursor.moveToNext()) {
            DownloadedItem item = convertFromString(cursor.getString(cursor.getColumnIndex("STUB")));
            if (item != null) {
                Post post = item.getPost();
                DownloadedEpisode episode = new DownloadedEpisode();
                episode.setDisplayLayout(item.getDisplayLayout());
                episode.setPost(post);
                long downloaded = cursor.getLong(cursor.getColumnIndex("STUB"));
                long expectedSize = cursor.getLong(cursor.getColumnIndex("STUB"));
                episode.setContentSize(downloaded);
                episode.setExpectedSize(expectedSize);
                // Rows whose two size values are equal are left out.
                if (downloaded != expectedSize) {
                    res.add(episode);
                }
            }
        }
        return res;
    }

    public static String readableFileSize(long size) {
        // Zero and negative sizes are reported as "0 MB", which also keeps the logarithm below
        // from seeing a non-positive value.
        if (size <= 0) return "0 MB";
        final String[] units = new String[]{"B", "KB", "MB", "GB", "TB"};
        // The count of 1024 steps picks the unit. For 1536 bytes, log10(1536)/log10(1024) is about
        // 1.06 and truncates to 1, giving 1536/1024 = "1.5 KB"; 500 bytes gives 0 and "500 B".
        int digitGroups = (int) (Math.log10(size) / Math.log10(1024));
        return new DecimalFormat("#,##0.#").format(size / Math.pow(1024, digitGroups)) + " " + units[digitGroups];
    }

    public static String readableFileSize(long downloaded, long total) {
        final String[] units = new String[]{"B", "KB", "MB", "GB", "TB"};
        // Both values use the unit chosen for total, so they read on the same scale; for example,
        // 512 of 2048 bytes gives "0.5 / 2 KB". A total of zero or less falls back to bytes.
        int digitGroups = total > 0 ? (int) (Math.log10(total) / Math.log10(1024)) : 0;
        return new DecimalFormat("#,##0.#").format(downloaded/Math.pow(1024, digitGroups)) + " / " +
                new DecimalFormat("#,##0.#").format(total/ Math.pow(1024, digitGroups)) + " " + units[digitGroups];
    }

    public static long getExpirationDate(long ms) {
        // +14 days
        long now = Calendar.getInstance().getTime().getTime();
        // Returns seconds, not milliseconds. The given time is kept unless it lies more than
        // 1,209,600,000 ms past now, in which case it is capped there, and either way the result
        // is divided by 1000.
        return Math.min(ms, now + 14 * 24 * 60 * 60 * 1000L) / 1000;
    }
}
