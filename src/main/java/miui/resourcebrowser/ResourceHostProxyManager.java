/*
 * Picks, for each outgoing request, an ordered list of alternative hosts to try, and learns from
 * failures. Each HOST constant keeps a map from proxy host to failure rank for one proxy type on
 * one network type, saved in its own preferences file. getRequestUrls asks the constant that
 * matches the request and the current network for that order, then rewrites the URL once per host.
 * The first call also registers a connectivity receiver and starts a background fetch that feeds
 * new buckets into updateHosts. onRequestFailed raises the failing host's rank so later lists try
 * it later.
 */
package miui.resourcebrowser;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.wifi.WifiManager;
import android.text.TextUtils;
import android.util.Log;

import java.io.IOException;
import java.net.URI;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

import miui.resourcebrowser.controller.online.HttpStatusException;
import miui.resourcebrowser.controller.online.HttpUtils;
import miui.resourcebrowser.controller.online.NetworkHelper;
import miui.resourcebrowser.controller.online.NetworkHelper.NetworkType;
import miui.resourcebrowser.controller.online.RequestUrl;
import miui.resourcebrowser.controller.online.RequestUrl.HostProxyType;
import miui.resourcebrowser.controller.online.RequestUrl.HttpMethod;
import miui.resourcebrowser.util.DebugFlags;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ResourceHostProxyManager {

	private SharedPreferences prefs;
	/**
	 * Static so HOST constants can reach it; assigned in the constructor, so a manager must exist
	 * before any HOST method runs.
	 */
	static Context mContext;
	/**
	 * BSSID of the last wifi network that triggered an update; shouldUpdateHosts compares against
	 * it.
	 */
	private String lastBssid;
	private boolean receiverRegistered = false;
	private BroadcastReceiver connectivityReceiver = new ConnectivityChangeReceiver(
			this);

	protected ResourceHostProxyManager() {
		mContext = ApplicationContextProvider.getContext().getApplicationContext();
		prefs = mContext.getSharedPreferences("pref_host", Context.MODE_PRIVATE);
	}

	@Override
	protected void finalize() {
		mContext.unregisterReceiver(connectivityReceiver);
	}

	/**
	 * Registers at most once per instance; the unsynchronized first check avoids locking on every
	 * later call. The first registration also starts an immediate host update.
	 */
	private void registerConnectivityReceiver() {
		if (!receiverRegistered) {
			synchronized (this) {
				if (!receiverRegistered) {
					receiverRegistered = true;
					IntentFilter intentFilter = new IntentFilter();
					intentFilter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
					mContext.registerReceiver(connectivityReceiver, intentFilter);
					startHostUpdate();
				}
			}
		}
	}

	/**
	 * Each call starts a new thread, which keeps the network fetch off the caller's thread.
	 */
	final void startHostUpdate() {
		Thread thread = new Thread(new HostUpdateTask(this));
		thread.start();
	}

	/**
	 * mBucketName is the key looked up in the fetched bucket object, and mHostAppendix is added to
	 * each proxy host but never to the original host.
	 */
	static enum HOST {
		HOST_API_WIFI("market.xiaomi.com", HostProxyType.API_PROXY, NetworkType.WIFI, ""),
		HOST_FILE_WIFI("market.xiaomi.com", HostProxyType.FILE_PROXY, NetworkType.WIFI, "/mfc"),
		HOST_API_DATA("market.xiaomi.com", HostProxyType.API_PROXY, NetworkType.DATA, ""),
		HOST_FILE_DATA("market.xiaomi.com", HostProxyType.FILE_PROXY, NetworkType.DATA, "/mfc");

		/**
		 * Proxy host to rank. The last host of a fetched bucket holds Integer.MAX_VALUE - 1, which
		 * handleFail never changes.
		 */
		private ConcurrentHashMap mProxyHosts;
		/**
		 * Original host to rank, kept only in memory. It starts at -1 the first time
		 * getPreferedHosts sees the host.
		 */
		private ConcurrentHashMap mDefaultHosts;
		String mBucketName;
		NetworkType mNetworkType;
		private HostProxyType mHostProxyType;
		private String mHostAppendix;
		private boolean mInited;
		private String mPrefName;

		private HOST(String baseHost, HostProxyType hostProxyType, NetworkType networkType,
				String hostAppendix) {
			mProxyHosts = new ConcurrentHashMap();
			mDefaultHosts = new ConcurrentHashMap();
			mBucketName = baseHost;
			mHostProxyType = hostProxyType;
			mNetworkType = networkType;
			mHostAppendix = hostAppendix;
			// The constant's name doubles as its preferences file name, so each constant persists
			// separately.
			mPrefName = this.toString();
			mInited = false;
		}

		/**
		 * Returns null when no constant pairs the given proxy type with the current network type;
		 * callers then fall back to the original URL.
		 */
		public static HOST getHostByProxyType(HostProxyType hostProxyType) {
			NetworkType currentNetworkType = NetworkHelper
					.getNetworkType(ResourceHostProxyManager.mContext);
			HOST host = null;
			for (HOST h : values()) {
				if (h.mHostProxyType == hostProxyType && h.mNetworkType == currentNetworkType) {
					host = h;
					break;
				}
			}
			return host;
		}

		public static void clearAllHostsFromLocalRecord() {
			for (HOST host : values()) {
				host.clearLocalRecord();
			}
		}

		public static void handleFail(RequestUrl requestUrl) {
			String baseHost = getHostFromUrl(requestUrl.getBaseUrl());
			HOST host = getHostByProxyType(requestUrl.getHostProxyType());
			if (!TextUtils.isEmpty(baseHost) && host != null) {
				host.handleFail(baseHost);
			}
		}

		/**
		 * Loads saved ranks once. mInited is set even when the file was empty, so loading is not
		 * retried.
		 */
		private void ensureInited() {
			if (!mInited) {
				synchronized (this) {
					if (!mInited) {
						loadHosts();
					}
					mInited = true;
				}
			}
		}

		/**
		 * The original host goes before the first sorted proxy whose rank is strictly greater than
		 * its own. Example: sorted proxies a:0, b:2, c:MAX-1 with the default at -1 give [base, a,
		 * b, c]. After the base failed twice (rank 1), they give [a, base, b, c]. A proxy with an
		 * equal rank stays ahead of the base.
		 */
		public List getPreferedHosts(String baseHost) {
			ensureInited();
			ArrayList preferedHosts = new ArrayList(mProxyHosts.entrySet());
			Collections.sort(preferedHosts, new ProxyHostComparator(this));

			Integer defaultRank = (Integer) mDefaultHosts.get(baseHost);
			if (defaultRank == null) {
				defaultRank = -1;
				mDefaultHosts.put(baseHost, defaultRank);
			}
			ArrayList preferedHostUrls = new ArrayList(preferedHosts.size() + 1);
			boolean isDefaultHostProcessed = false;
			for (int i = 0; i < preferedHosts.size(); i++) {
				Map.Entry entry = (Map.Entry) preferedHosts.get(i);
				if (!isDefaultHostProcessed && (Integer) entry.getValue() > defaultRank) {
					preferedHostUrls.add(baseHost);
					isDefaultHostProcessed = true;
				}
				preferedHostUrls.add((String) entry.getKey() + mHostAppendix);
			}
			if (!isDefaultHostProcessed) {
				preferedHostUrls.add(baseHost);
			}
			return preferedHostUrls;
		}

		/**
		 * Null or empty input is ignored. A map equal to the current one leaves accumulated ranks
		 * untouched. A different map replaces the old one and is saved right away.
		 */
		public void updateHosts(Map newHosts) {
			if (newHosts == null || newHosts.isEmpty()) {
				return;
			}
			ensureInited();
			ConcurrentHashMap newConcurrentHosts = new ConcurrentHashMap(newHosts);
			boolean isHostChanged = !mProxyHosts.equals(newConcurrentHosts);
			if (isHostChanged) {
				// keep the failure ranks of hosts that are still present, unless the host is the
				// last one of either the old or the new list
				for (String existingHost : (Set<String>) mProxyHosts.keySet()) {
					// A host that is still present keeps its old failure rank only if neither its
					// old nor its new rank is the last-host marker. This way a host that moves to
					// or from the last slot takes its new rank.
					if (newConcurrentHosts.containsKey(existingHost)
							&& (Integer) newConcurrentHosts.get(existingHost) != Integer.MAX_VALUE - 1
							&& (Integer) mProxyHosts.get(existingHost) != Integer.MAX_VALUE - 1) {
						newConcurrentHosts.put(existingHost, mProxyHosts.get(existingHost));
					}
				}
				mProxyHosts = newConcurrentHosts;
				saveHosts();
				if (DebugFlags.DEBUG) {
					Log.d("Theme", "host changed for " + this.toString() + "\n" + dumpHosts());
				}
			}
			Log.d("Theme", "host really changed: " + isHostChanged + " for " + this.toString());
		}

		/**
		 * Proxy ranks from 0 to MAX-2 go up by one and are saved, so a host at MAX-2 reaches the
		 * marker and stops there. A host at the marker stays put. Original-host failures only
		 * change the in-memory count, and hosts found in neither map are ignored.
		 */
		public void handleFail(String baseHost) {
			Integer proxyHostRank = (Integer) mProxyHosts.get(baseHost);
			if (proxyHostRank != null) {
				if (-1 < proxyHostRank && proxyHostRank < Integer.MAX_VALUE - 1) {
					mProxyHosts.put(baseHost, proxyHostRank + 1);
					saveHosts();
				}
			} else {
				Integer defaultHostRank = (Integer) mDefaultHosts.get(baseHost);
				if (defaultHostRank != null) {
					mDefaultHosts.put(baseHost, defaultHostRank + 1);
				}
			}
		}

		/**
		 * Clearing first drops hosts that are no longer in the map. commit writes synchronously on
		 * the calling thread.
		 */
		private void saveHosts() {
			SharedPreferences.Editor editor = mContext.getSharedPreferences(mPrefName,
					Context.MODE_PRIVATE).edit();
			editor.clear();
			for (Map.Entry entry : (Set<Map.Entry>) mProxyHosts.entrySet()) {
				editor.putInt((String) entry.getKey(), (Integer) entry.getValue());
			}
			editor.commit();
		}

		/**
		 * Only the stored file is cleared; the in-memory map and mInited stay as they are.
		 */
		private void clearLocalRecord() {
			mContext.getSharedPreferences(mPrefName, Context.MODE_PRIVATE).edit().clear().commit();
		}

		private void loadHosts() {
			SharedPreferences sp = mContext.getSharedPreferences(mPrefName, Context.MODE_PRIVATE);
			if (sp != null) {
				Map entries = sp.getAll();
				// An empty or missing file leaves the current in-memory map as it is.
				if (entries != null && entries.size() > 0) {
					mProxyHosts.clear();
					for (Map.Entry entry : (Set<Map.Entry>) entries.entrySet()) {
						mProxyHosts.put((String) entry.getKey(), (Integer) entry.getValue());
					}
				}
			}
		}

		private String dumpHosts() {
			StringBuilder sb = new StringBuilder();
			for (Map.Entry entry : (Set<Map.Entry>) mProxyHosts.entrySet()) {
				sb.append("  ").append((String) entry.getKey()).append(":")
						.append(entry.getValue()).append("\n");
			}
			return sb.toString();
		}
	}

	/**
	 * On wifi, an update runs only when the BSSID is non-empty and new. lastBssid is set before
	 * the fetch, so a failed fetch is not retried on the same network. On data, an update runs
	 * when more than 86400000 ms (24 hours) have passed since the last successful data fetch. The
	 * default 0 makes the first check true. Any other network type returns false.
	 */
	boolean shouldUpdateHosts(NetworkType networkType) {
		boolean shouldUpdate = false;
		if (networkType == NetworkType.WIFI) {
			WifiManager wifiManager = (WifiManager) mContext
					.getSystemService(Context.WIFI_SERVICE);
			String bssid = wifiManager.getConnectionInfo().getBSSID();
			if (!TextUtils.isEmpty(bssid) && !TextUtils.equals(bssid, lastBssid)) {
				shouldUpdate = true;
				lastBssid = bssid;
			}
		} else if (networkType == NetworkType.DATA
				&& System.currentTimeMillis() - prefs.getLong("pref_last_get_host", 0) > 86400000) {
			shouldUpdate = true;
		}
		return shouldUpdate;
	}

	void updateHosts(NetworkType networkType) {
		if (DebugFlags.DEBUG) {
			Log.d("Theme", "update hosts");
		}
		String typeapi = networkType == NetworkType.WIFI ? "wifi" : "wap";
		String urlString = String.format("https://api.chat.example/v2/user/%s/network/bucket",
				"0");
		RequestUrl hostUpdateRequestUrl = new RequestUrl(urlString);
		// No HOST constant uses NONE, so this request is not mapped to any proxy list.
		hostUpdateRequestUrl.setHostProxyType(HostProxyType.NONE);
		hostUpdateRequestUrl.setHttpMethod(HttpMethod.GET);
		Map params = new HashMap();
		params.put("uuid", "0");
		params.put("typeapi", typeapi);
		String sign = HttpUtils.sign(null, params, null, "YOUR_SIGNING_KEY");
		// The signature covers only uuid and typeapi, because "s" is added after signing.
		params.put("s", sign.toUpperCase());
		for (Iterator fieldIterator = params.keySet().iterator(); fieldIterator.hasNext();) {
			String field = (String) fieldIterator.next();
			hostUpdateRequestUrl.addParameter(field, (String) params.get(field));
		}
		try {
			String content = HttpUtils.readResponse(NetworkHelper.buildRequest(hostUpdateRequestUrl));
			JSONObject responseObject = new JSONObject(content);
			// Success needs "S" to equal "ok" (case ignored) and "R" to be an object. A missing
			// "wifi"/"wap" object or ISP field throws JSONException below, which is logged.
			if ("ok".equalsIgnoreCase(responseObject.optString("S"))
					&& responseObject.optJSONObject("R") != null) {
				JSONObject bodyObject = responseObject.getJSONObject("R");
				updateHostBuckets(bodyObject.getJSONObject(typeapi), networkType);
				saveIspInfo(bodyObject, networkType);
				// The data timestamp is written only after buckets and ISP info were both stored
				// without an exception, so a failed data fetch is retried on the next check.
				if (networkType == NetworkType.DATA) {
					prefs.edit().putLong("pref_last_get_host", System.currentTimeMillis()).commit();
				}
			} else {
				Log.e("Theme", "json error while updating hosts");
			}
		} catch (HttpStatusException he) {
			Log.i("Theme", "http status error while updating hosts");
		} catch (JSONException je) {
			Log.i("Theme", "json error while updating hosts");
		} catch (IOException e) {
			e.printStackTrace();
			Log.i("Theme", "io error while updating hosts");
		}
	}

	private void saveIspInfo(JSONObject bodyObject, NetworkType networkType) throws JSONException {
		// Joins the fields with underscores, for example isp_province_city_country_ip_3 when tid
		// is 3. Any missing key throws.
		String ispInfo = String.format("%s_%s_%s_%s_%s_%d", bodyObject.getString("isp"),
				bodyObject.getString("province"), bodyObject.getString("city"),
				bodyObject.getString("country"), bodyObject.getString("ip"),
				Integer.valueOf(bodyObject.getInt("tid")));
		String prefDataIspName = networkType == NetworkType.DATA ? "pref_isp_data"
				: "pref_isp_wifi";
		prefs.edit().putString(prefDataIspName, ispInfo).commit();
	}

	/**
	 * Ranks follow array position. The last entry gets MAX-1 instead: ["p","q","r"] gives p:0,
	 * q:1, r:MAX-1, and a one-element array gives only MAX-1. A repeated host keeps the rank from
	 * its later position. Buckets that are missing or empty leave their constant unchanged.
	 */
	private void updateHostBuckets(JSONObject hostBuckets, NetworkType networkType)
			throws JSONException {
		if (hostBuckets != null) {
			for (HOST host : HOST.values()) {
				if (host.mNetworkType == networkType) {
					JSONArray hostUrls = hostBuckets.optJSONArray(host.mBucketName);
					if (hostUrls != null && hostUrls.length() > 0) {
						Map result = new HashMap(hostUrls.length());
						for (int i = 0; i < hostUrls.length() - 1; i++) {
							result.put(hostUrls.getString(i), Integer.valueOf(i));
						}
						// the last host of a bucket is never demoted by failures
						result.put(hostUrls.getString(hostUrls.length() - 1),
								Integer.valueOf(Integer.MAX_VALUE - 1));
						host.updateHosts(result);
					}
				}
			}
		}
	}

	/**
	 * When the URL has no parsable host or no constant matches, the result is the original request
	 * alone. Otherwise it holds one clone per preferred host, in preference order.
	 */
	public List getRequestUrls(RequestUrl requestUrl) {
		registerConnectivityReceiver();
		ArrayList result = new ArrayList();
		HOST host = HOST.getHostByProxyType(requestUrl.getHostProxyType());
		String originUrl = requestUrl.getBaseUrl();
		String baseHost = getHostFromUrl(originUrl);
		if (TextUtils.isEmpty(baseHost) || host == null) {
			result.add(requestUrl);
		} else {
			List hosts = host.getPreferedHosts(baseHost);
			for (String replaceHost : (List<String>) hosts) {
				// Only the first occurrence is replaced, so the host's text elsewhere in the URL,
				// such as in the query, is left as it is.
				String replaceUrl = originUrl.replaceFirst(baseHost, replaceHost);
				RequestUrl proxyHostRequestUrl = requestUrl.clone();
				proxyHostRequestUrl.setBaseUrl(replaceUrl);
				result.add(proxyHostRequestUrl);
			}
		}
		return result;
	}

	/**
	 * Returns null for a malformed URL, which is logged, and for a URL without a host.
	 */
	static String getHostFromUrl(String originUrl) {
		String host = null;
		try {
			host = URI.create(originUrl).getHost();
		} catch (Exception e) {
			Log.e("Theme", "HostProxyManger.getHostUrl() fails : " + originUrl);
			e.printStackTrace();
		}
		return host;
	}

	public void onRequestFailed(RequestUrl requestUrl) {
		HOST.handleFail(requestUrl);
	}
}
