/*
 * Builds driving-route requests and turns the replies into route objects, along two separate
 * paths. searchRoute builds a GET query from the start, end and optional pass points and fetches
 * it with NetUtil.doGet2. It hands the UTF-8 JSON reply to parseRouteResults2, which fills one
 * RouteResults per entry of result.routes with distance, time, decoded polyline, pass points and
 * pass-point indexes. searchNavigationRoute instead converts the points to GeoPoint, runs a search
 * through NavInfoMapService and wraps each returned Route in a NaviRoute. Parse failures are
 * printed and turned into null; only searchNavigationRoute throws.
 */
package com.tencent.tencentmap.navisdk.search;

import android.content.Context;

import com.tencent.tencentmap.mapsdk.maps.model.LatLng;
import com.tencent.tencentmap.mapsdk.maps.model.NetUtil;
import com.tencent.tencentmap.navisdk.navigation.NaviRoute;
import com.tencent.tencentmap.navisdk.navigation.internal2.CarRoutePlanSearchParam;
import com.tencent.tencentmap.navisdk.navigation.internal2.CarRouteSearchPassParam;
import com.tencent.tencentmap.navisdk.navigation.internal2.GeoPoint;
import com.tencent.tencentmap.navisdk.navigation.internal2.MapUtil;
import com.tencent.tencentmap.navisdk.navigation.internal2.NavInfoMapService;
import com.tencent.tencentmap.navisdk.navigation.internal2.Poi;
import com.tencent.tencentmap.navisdk.navigation.internal2.Route;
import com.tencent.tencentmap.navisdk.navigation.internal2.RouteSearchResult;
import com.tencent.tencentmap.navisdk.navigation.internal2.SearchResult;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class NavigationRouteSearch {

	/**
	 * Returns null when either endpoint is null; otherwise from and to are written as "lat,lng",
	 * non-null pass points are joined as "lat,lng;lat,lng", and output=json plus the key end the
	 * query. Example: start (39.9,116.3), end (40.0,116.4) and one pass point (39.95,116.35) give
	 * "...?&from=39.9,116.3&to=40.0,116.4&pass=39.95,116.35&output=json&key=K".
	 */
	private String configSearchRouteUrl(LatLng startPoint, LatLng endPoint,
			List<LatLng> passPoints, String key) {
		if (startPoint == null || endPoint == null) {
			return null;
		}
		
		String startLa = new StringBuilder(startPoint.latitude + "").toString();
		String startLo = new StringBuilder(startPoint.longitude + "").toString();
		String endLa = new StringBuilder(endPoint.latitude + "").toString();
		String endLo = new StringBuilder(endPoint.longitude + "").toString();

		String passPointsArray = "";
		if (passPoints != null) {
			int size = passPoints.size();
			if (size > 0) {
				for (int i = 0; i < size; i++) {
					LatLng pt = passPoints.get(i);
					if (pt == null) {
						continue;
					}
					
					// The separator goes in only before a second or later entry, so skipped null
					// points leave no empty slot between semicolons.
					if (!passPointsArray.equals("")) {
						passPointsArray = new StringBuilder(passPointsArray)
								.append(";").toString();
					}
					passPointsArray = new StringBuilder(passPointsArray)
							.append(pt.latitude).append(",")
							.append(pt.longitude).toString();
				}
			}
		}

		String url = new StringBuilder()
				.append("http://apis.map.qq.com/customapi/didi/driving/?")
				.append("&from=").append(startLa).append(",").append(startLo)
				.append("&to=").append(endLa).append(",").append(endLo)
				.toString();
		// When every pass point was null or the list was empty, the pass parameter is left out
		// entirely.
		if (passPointsArray != null && !passPointsArray.equals("")) {
			url = new StringBuilder(url).append("&pass=")
					.append(passPointsArray).toString();
		}
		url = new StringBuilder(url).append("&output=json&key=").append(key)
				.toString();
		return url;
	}

	/**
	 * Reads the "mt" array and decodes each entry's "coors" string with parseSingleRoute, dropping
	 * entries that fail; returns null when "mt" is missing or empty, so the list is never empty
	 * unless every entry fails.
	 */
	private List<LatLng[]> parseAllRoutePoints(JSONObject detail) {
		if (detail == null) {
			return null;
		}
		JSONArray mt = null;
		try {
			mt = detail.getJSONArray("mt");
		} catch (JSONException e1) {
			e1.printStackTrace();
		}
		if (mt == null) {
			return null;
		}
		int size = mt.length();
		if (size == 0) {
			return null;
		}
		List<LatLng[]> routes = new ArrayList<LatLng[]>();
		JSONObject route = null;
		for (int i = 0; i < size; i++) {
			try {
				route = mt.getJSONObject(i);
			} catch (JSONException e) {
				e.printStackTrace();
			}
			if (route == null) {
				continue;
			}
			LatLng[] routePoint = parseSingleRoute(route);
			if (routePoint != null) {
				routes.add(routePoint);
			}
		}
		return routes;
	}

	/**
	 * The flat array holds lng0, lat0 as absolute degrees, followed by deltas scaled by 1e6 that
	 * add to the previous point. Example: [116.3, 39.9, 1000, -500] gives (39.9,116.3) then
	 * (39.8995,116.301). A trailing odd element is ignored because the array has size/2 slots and
	 * the loop stops before size-1.
	 */
	private LatLng[] parseLatLngFromJsonArray(JSONArray polyline)
			throws JSONException {
		if (polyline == null) {
			return null;
		}
		int size = polyline.length();
		if (size < 2) {
			return null;
		}
		LatLng[] ret = new LatLng[size / 2];

		double pre_lng = polyline.getDouble(0);
		double pre_lat = polyline.getDouble(1);
		LatLng ll0 = new LatLng(pre_lat, pre_lng);
		ret[0] = ll0;

		double lng = 0;
		double lat = 0;
		double deltaLng = 0;
		double deltaLat = 0;
		for (int i = 2; i < size - 1; i += 2) {
			deltaLng = polyline.getDouble(i) / 1e6;
			deltaLat = polyline.getDouble(i + 1) / 1e6;

			lng = pre_lng + deltaLng;
			lat = pre_lat + deltaLat;

			LatLng ll = new LatLng(lat, lng);
			ret[i / 2] = ll;
			pre_lng = lng;
			pre_lat = lat;
		}
		return ret;
	}

	/**
	 * Uses the same delta scheme as the JSON polyline, but the deltas are added unscaled and in
	 * float precision; it needs more than two fields, so a single point gives null.
	 */
	private LatLng[] parseLatlngFromString(String routeString) {
		String[] array = routeString.split(",");
		if (array == null) {
			return null;
		}
		int size = array.length;
		if (size <= 2) {
			return null;
		}
		LatLng[] ret = new LatLng[size / 2];

		float pre_lng = Float.parseFloat(array[0]);
		float pre_lat = Float.parseFloat(array[1]);
		LatLng ll0 = new LatLng(pre_lat, pre_lng);
		ret[0] = ll0;

		float lng = 0;
		float lat = 0;
		float deltaLng = 0;
		float deltaLat = 0;
		for (int i = 2; i < size - 1; i += 2) {
			deltaLng = Float.parseFloat(array[i]);
			deltaLat = Float.parseFloat(array[i + 1]);
			lng = pre_lng + deltaLng;
			lat = pre_lat + deltaLat;
			LatLng ll = new LatLng(lat, lng);
			ret[i / 2] = ll;
			pre_lng = lng;
			pre_lat = lat;
		}
		return ret;
	}

	/**
	 * Pairs are absolute lng,lat values with no deltas. The extra i++ at the end of the body means
	 * i advances by two per pass, so (i+1)/2 is the pair number: i=0 fills slot 0 and i=2 fills
	 * slot 1. With an odd length the last getDouble(i+1) is out of range and throws JSONException
	 * to the caller.
	 */
	private LatLng[] parsePassPointFromJsonArray(JSONArray polyline_pass)
			throws JSONException {
		if (polyline_pass == null) {
			return null;
		}
		int size = polyline_pass.length();
		if (size == 0) {
			return null;
		}
		LatLng[] ret = new LatLng[size / 2];
		for (int i = 0; i < size; i++) {
			double lng = polyline_pass.getDouble(i);
			double lat = polyline_pass.getDouble(i + 1);
			LatLng ll = new LatLng(lat, lng);
			ret[(i + 1) / 2] = ll;
			i++;
		}
		return ret;
	}

	/**
	 * Halves each index so that a position in the flat lng,lat array becomes a point index into
	 * the decoded polyline; for example 10 becomes 5. An unreadable entry becomes 0.
	 */
	private int[] parsePassPointIndex(JSONArray polyline_pass_index) {
		if (polyline_pass_index == null) {
			return null;
		}
		int size = polyline_pass_index.length();
		if (size == 0) {
			return null;
		}
		int[] ret = new int[size];
		int index = 0;
		for (int i = 0; i < size; i++) {
			index = 0;
			try {
				index = polyline_pass_index.getInt(i);
			} catch (JSONException e) {
				e.printStackTrace();
			}
			ret[i] = index / 2;
		}
		return ret;
	}

	/**
	 * Reads "pointx" as longitude and "pointy" as latitude, both as strings scaled by 1e5, for
	 * example "11630000" becomes 116.3. A missing or empty field yields null.
	 */
	private LatLng parsePoint(JSONObject point) {
		if (point == null) {
			return null;
		}
		String pointx = "";
		try {
			pointx = point.getString("pointx");
		} catch (JSONException e) {
			e.printStackTrace();
		}
		if (pointx.equals("")) {
			return null;
		}
		float fx = Float.parseFloat(pointx);

		String pointy = pointx;
		try {
			pointy = point.getString("pointy");
		} catch (JSONException e) {
			e.printStackTrace();
		}
		if (pointy.equals("")) {
			return null;
		}
		float fy = Float.parseFloat(pointy);

		// The division result is cast to float, so precision is limited to float even though
		// LatLng takes doubles.
		return new LatLng((float) (fy / 1e5), (float) (fx / 1e5));
	}

	/**
	 * Decodes the bytes as UTF-8 JSON and returns null when "detail" or "info" is missing. It then
	 * parses the route points, start, dest and pass points, and returns a RouteResults whose
	 * fields keep their constructor defaults.
	 */
	private RouteResults parseRouteResults(byte[] responseContent) {
		if (responseContent == null || responseContent.length == 0) {
			return null;
		}
		String str = null;
		try {
			str = new String(responseContent, "utf-8");
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		if (str == null || str.length() == 0) {
			return null;
		}
		JSONObject data = null;
		try {
			data = new JSONObject(str);
		} catch (JSONException e) {
			e.printStackTrace();
		}

		if (data == null) {
			return null;
		}
		JSONObject detail = null;
		try {
			detail = data.getJSONObject("detail");
		} catch (JSONException e) {
			e.printStackTrace();
		}
		if (detail == null) {
			return null;
		}
		parseAllRoutePoints(detail);

		JSONObject info = null;
		try {
			info = data.getJSONObject("info");
		} catch (JSONException e) {
			e.printStackTrace();
		}
		if (info == null) {
			return null;
		}
		JSONObject dest = null;
		try {
			dest = info.getJSONObject("dest");
		} catch (JSONException e) {
			e.printStackTrace();
		}
		parsePoint(dest);
		JSONObject start = null;
		try {
			start = info.getJSONObject("start");
		} catch (JSONException e) {
			e.printStackTrace();
		}
		parsePoint(start);
		JSONArray pass = null;
		try {
			pass = info.getJSONArray("pass");
		} catch (JSONException e) {
			e.printStackTrace();
		}
		List<LatLng> passPoints = null;
		if (pass != null) {
			int size = pass.length();
			JSONObject passPoint = null;
			for (int i = 0; i < size; i++) {
				try {
					passPoint = pass.getJSONObject(i);
				} catch (JSONException e) {
					e.printStackTrace();
				}
				if (passPoint == null) {
					continue;
				}
				LatLng point = parsePoint(passPoint);
				if (point != null) {
					if (passPoints == null) {
						passPoints = new ArrayList<LatLng>();
					}
					passPoints.add(point);
				}
			}
		}
		return new RouteResults();
	}

	/**
	 * Succeeds only when "status" is 0 and result.routes is non-empty. The returned array has one
	 * slot per route, and a slot stays null when its entry is unreadable or parseSingleRoute2
	 * rejects it, so callers must check each element.
	 */
	private RouteResults[] parseRouteResults2(byte[] responseContent) {
		if (responseContent == null || responseContent.length == 0) {
			return null;
		}
		String str = null;
		try {
			str = new String(responseContent, "utf-8");
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		if (str == null || str.length() == 0) {
			return null;
		}
		JSONObject data = null;
		try {
			data = new JSONObject(str);
		} catch (JSONException e) {
			e.printStackTrace();
		}

		if (data == null) {
			return null;
		}
		// Starts at -1 so that a missing or non-integer status counts as failure.
		int ret = -1;
		try {
			ret = data.getInt("status");
		} catch (JSONException e) {
			e.printStackTrace();
		}
		if (ret != 0) {
			return null;
		}
		JSONObject result = null;
		try {
			result = data.getJSONObject("result");
		} catch (JSONException e) {
			e.printStackTrace();
		}
		if (result == null) {
			return null;
		}
		JSONArray routes = null;
		try {
			routes = result.getJSONArray("routes");
		} catch (JSONException e) {
			e.printStackTrace();
		}
		if (routes == null) {
			return null;
		}
		int size = routes.length();
		if (size <= 0) {
			return null;
		}
		RouteResults[] Rresults = new RouteResults[size];
		JSONObject route = null;
		for (int i = 0; i < size; i++) {
			try {
				route = routes.getJSONObject(i);
			} catch (JSONException e) {
				e.printStackTrace();
			}
			if (route == null) {
				continue;
			}
			RouteResults routeResults = parseSingleRoute2(route);
			Rresults[i] = routeResults;
		}
		return Rresults;
	}

	/**
	 * The "coors" string holds raw units scaled by 1e5: one absolute lng,lat pair followed by
	 * deltas. Sums are kept in raw units and divided only when each LatLng is built. Example:
	 * "11630000,3990000,100,-50" gives (39.9,116.3) then (39.8995,116.301).
	 */
	private LatLng[] parseSingleRoute(JSONObject route) {
		if (route == null) {
			return null;
		}
		String routeString = null;
		try {
			routeString = route.getString("coors");
		} catch (JSONException e) {
			e.printStackTrace();
		}
		if (routeString == null) {
			return null;
		}
		String[] array = routeString.split(",");
		if (array == null) {
			return null;
		}
		int size = array.length;
		if (size <= 2) {
			return null;
		}
		LatLng[] ret = new LatLng[size / 2];

		float pre_lng = Float.parseFloat(array[0]);
		float pre_lat = Float.parseFloat(array[1]);
		LatLng ll0 = new LatLng(pre_lat / 1e5,
				pre_lng / 1e5);
		ret[0] = ll0;

		float lng = 0;
		float lat = 0;
		float deltaLng = 0;
		float deltaLat = 0;
		for (int i = 2; i < size - 1; i += 2) {
			deltaLng = Float.parseFloat(array[i]);
			deltaLat = Float.parseFloat(array[i + 1]);
			lng = pre_lng + deltaLng;
			lat = pre_lat + deltaLat;
			LatLng ll = new LatLng(lat / 1e5, lng / 1e5);
			ret[i / 2] = ll;
			pre_lng = lng;
			pre_lat = lat;
		}
		return ret;
	}

	/**
	 * Distance and time fall back to 0 when missing, but a missing or undecodable polyline rejects
	 * the whole route with null. Pass points and their indexes are optional and stay null when
	 * absent.
	 */
	private RouteResults parseSingleRoute2(JSONObject route) {
		if (route == null) {
			return null;
		}
		RouteResults rr = new RouteResults();
		int distance = 0;
		try {
			distance = route.getInt("distance");
		} catch (JSONException e) {
			e.printStackTrace();
		}
		rr.setDistance(distance);
		int time = 0;
		try {
			time = route.getInt("time");
		} catch (JSONException e) {
			e.printStackTrace();
		}
		rr.setTime(time);

		JSONArray polyline = null;
		try {
			polyline = route.getJSONArray("polyline");
		} catch (JSONException e) {
			e.printStackTrace();
		}
		if (polyline == null) {
			return null;
		}
		LatLng[] polylineArray = null;
		try {
			polylineArray = parseLatLngFromJsonArray(polyline);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		if (polylineArray == null) {
			return null;
		}
		rr.setRoutePoints(polylineArray);

		JSONArray polyline_pass = null;
		try {
			polyline_pass = route.getJSONArray("polyline_pass");
		} catch (JSONException e) {
			e.printStackTrace();
		}
		LatLng[] polyline_passArray = null;
		if (polyline_pass != null) {
			try {
				polyline_passArray = parsePassPointFromJsonArray(polyline_pass);
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		rr.setPassPoints(polyline_passArray);

		JSONArray polyline_pass_index = null;
		try {
			polyline_pass_index = route.getJSONArray("polyline_pass_index");
		} catch (JSONException e) {
			e.printStackTrace();
		}
		int[] polyline_pass_indexArray = null;
		if (polyline_pass_index != null) {
			polyline_pass_indexArray = parsePassPointIndex(polyline_pass_index);
		}
		// When no index array is parsed, the field keeps the null set by the constructor.
		if (polyline_pass_indexArray != null) {
			rr.setPassPointsIndex(polyline_pass_indexArray);
		}

		return rr;
	}

	/**
	 * Passes the context to NetUtil.initNet; searchRoute's request goes through NetUtil.
	 */
	public void init(Context context) {
		NetUtil.initNet(context);
	}

	/**
	 * Route type is 2 unless dislikeBool is set, in which case it is 0. Non-null pass points
	 * become pass parameters; the list stays null when none are given. A non-zero result code
	 * returns null and a non-empty error message is thrown. Type 7 with non-empty roadBounds
	 * returns an empty list, and any type other than 2 or null routes returns null.
	 */
	public ArrayList<NaviRoute> searchNavigationRoute(Context ctx,
			LatLng startPoint, LatLng endPoint, float startAngle,
			boolean daoluBool, boolean congesBool, boolean dislikeBool,
			boolean isDefaultProvider, List<LatLng> passPoints)
			throws Exception {
		GeoPoint fromGeoPoint = MapUtil.getGeoPointFromLatLng(startPoint);
		GeoPoint toGeoPoint = MapUtil.getGeoPointFromLatLng(endPoint);

		Poi srcPoi = new Poi();
		srcPoi.point = fromGeoPoint;
		Poi desPoi = new Poi();
		desPoi.point = toGeoPoint;

		int type = 0;
		if (!dislikeBool) {
			type = 2;
		}
		// Stays null, rather than an empty list, when passPoints is null or empty.
		List<CarRouteSearchPassParam> passParameters = null;
		if (passPoints != null) {
			int size = passPoints.size();
			if (size > 0) {
				passParameters = new ArrayList<CarRouteSearchPassParam>();
				for (int i = 0; i < size; i++) {
					LatLng pt = passPoints.get(i);
					if (pt == null) {
						continue;
					}
					Poi poi = new Poi();
					poi.point = MapUtil.getGeoPointFromLatLng(pt);
					CarRouteSearchPassParam carPassParam = new CarRouteSearchPassParam(
							poi);
					passParameters.add(carPassParam);
				}
			}
		}
		CarRoutePlanSearchParam fromLocationSearchParam = new CarRoutePlanSearchParam(
				srcPoi, desPoi, type, daoluBool, congesBool, 0, "", startAngle,
				"", isDefaultProvider, passParameters);

		NavInfoMapService preSearchInfo = new NavInfoMapService();
		SearchResult result = preSearchInfo.search(4, fromLocationSearchParam);
		int searchErrcode = result.resultCode;

		ArrayList<NaviRoute> ret = null;
		if (searchErrcode == 0) {
			// Even with a zero result code, a non-empty error message from the service wins and is
			// raised as an exception.
			if (!preSearchInfo.strErrorMessage.equals("")) {
				throw new Exception(preSearchInfo.strErrorMessage);
			} else {
				RouteSearchResult routeSearchResult = (RouteSearchResult) result.result;
				// Checked before the type 2 test, so this case gives an empty list while other
				// non-route types give null.
				if (routeSearchResult.type == 7
						&& routeSearchResult.roadBounds != null
						&& routeSearchResult.roadBounds.size() > 0) {
					return new ArrayList<NaviRoute>(0);
				}
				if (routeSearchResult.type != 2) {
					return null;
				}
				if (routeSearchResult.routes == null) {
					return null;
				}
				int size = routeSearchResult.routes.size();
				ret = new ArrayList<NaviRoute>(size);
				// Null routes are skipped, so the returned list can be shorter than
				// routeSearchResult.routes.
				for (int i = 0; i < size; i++) {
					Route route = (Route) routeSearchResult.routes.get(i);
					if (route == null) {
						continue;
					}
					NaviRoute naviRoute = new NaviRoute(route);
					ret.add(naviRoute);
				}
			}
		}
		return ret;
	}

	/**
	 * Returns null when a URL cannot be built, the request throws, or the reply body is empty;
	 * otherwise it returns whatever parseRouteResults2 produces, whose array may contain null
	 * slots.
	 */
	public RouteResults[] searchRoute(LatLng startPoint, LatLng endPoint,
			List<LatLng> passPoints, String key) {
		String url = configSearchRouteUrl(startPoint, endPoint, passPoints, key);
		if (url == null || url.equals("")) {
			return null;
		}
		NetUtil.NetResponse2 result = null;
		try {
			result = NetUtil.doGet2(url);
		} catch (Exception e) {
			e.printStackTrace();
		}
		if (result == null || result.bytResponse == null
				|| result.bytResponse.length == 0) {
			return null;
		}
		return parseRouteResults2(result.bytResponse);
	}

}
