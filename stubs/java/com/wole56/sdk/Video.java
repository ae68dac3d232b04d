// Stand-in for the 56 video SDK, for this project: the videos uploaded in this process, kept in
// memory per user id. Each video is {"vid", "title", "mimg" (empty: no thumbnail here),
// "iframe_player" (the file's address)}.
package com.wole56.sdk;

import android.content.Context;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

public class Video {
	private static final List<JSONObject> videos = new ArrayList<JSONObject>();
	private static int lastId = 0;

	static synchronized String add(String sid, String title, String path) {
		String vid = String.valueOf(++lastId);
		try {
			JSONObject v = new JSONObject();
			v.put("vid", vid);
			v.put("sid", sid);
			v.put("title", title);
			v.put("mimg", "");
			v.put("iframe_player", "file://" + path);
			videos.add(v);
		} catch (JSONException e) {
			throw new RuntimeException(e);
		}
		return vid;
	}

	/** {"total": n, "list": {vid: video, ...}} for one page (numbered from 1) of the user's videos. */
	public static synchronized JSONObject getUserVideo(Context context, String sid, String size, String page) {
		int n = Integer.parseInt(size);
		int from = (Integer.parseInt(page) - 1) * n;
		int total = 0;
		JSONObject list = new JSONObject();
		try {
			for (JSONObject v : videos) {
				if (v.getString("sid").equals(sid)) {
					if (total >= from && total < from + n) {
						list.put(v.getString("vid"), v);
					}
					total++;
				}
			}
			return new JSONObject().put("total", total).put("list", list);
		} catch (JSONException e) {
			throw new RuntimeException(e);
		}
	}

	/** {"result": "true"} when the video was there and is removed, else {"result": "false"}. */
	public static synchronized JSONObject deleteVideo(Context context, String vid) {
		boolean found = false;
		for (int i = 0; i < videos.size(); i++) {
			if (videos.get(i).optString("vid").equals(vid)) {
				videos.remove(i);
				found = true;
				break;
			}
		}
		try {
			return new JSONObject().put("result", String.valueOf(found));
		} catch (JSONException e) {
			throw new RuntimeException(e);
		}
	}
}
