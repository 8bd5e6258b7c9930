/*
 * Keeps static caches of nearby drivers for the taxi, car, flier and DDrive businesses, plus
 * driver lists used while booking, fetches them over the network and draws them as map markers
 * through MarkerController and MapController. Each public show method either refetches, when asked
 * to or when its cache is empty, or redraws the cached list inside a Job. The draw helpers only
 * act when OrderHelper's current business matches the list being drawn. Failed taxi, car and flier
 * fetches retry under static counters capped at 5 or 3. A separate animated mode polls nearby
 * drivers through a self-reposting Runnable on UiThreadHandler, using push when connected and HTTP
 * otherwise, and sends every reply through updateNearDrivers; showCarAnimationDrivers starts it,
 * and pauseCarAnimationDrivers or stopCarAnimationDrivers end it.
 */
package com.didi.common.helper;

import android.text.TextUtils;

import com.didi.car.config.CarPreferences;
import com.didi.car.helper.CarMoveAnimationHelper;
import com.didi.car.helper.CarPushHelper;
import com.didi.car.model.CarDriver;
import com.didi.car.model.CarDriverList;
import com.didi.car.net.CarRequest;
import com.didi.common.config.Preferences;
import com.didi.common.database.CityListHelper;
import com.didi.common.handler.UiThreadHandler;
import com.didi.common.model.Address;
import com.didi.common.model.BaseDriverFactory;
import com.didi.common.model.City;
import com.didi.common.model.NearDrivers;
import com.didi.common.net.CommonRequest;
import com.didi.common.net.ResponseListener;
import com.didi.common.ui.fragment.SlideFragment;
import com.didi.common.util.LogUtil;
import com.didi.common.util.TextUtil;
import com.didi.common.util.Utils;
import com.didi.ddrive.helper.DriveAbilityHelper;
import com.didi.ddrive.managers.DriveRealtimeManager;
import com.didi.ddrive.net.http.KDHttpManager;
import com.didi.ddrive.net.http.response.DriveAroundResponse;
import com.didi.ddrive.net.http.response.NearByDriveInfo;
import com.didi.frame.FragmentMgr;
import com.didi.frame.MainActivity;
import com.didi.frame.business.Business;
import com.didi.frame.business.OrderHelper;
import com.didi.frame.business.OrderType;
import com.didi.frame.departure.DepartureHelper;
import com.didi.frame.map.helper.SwitcherMapHelper;
import com.didi.frame.protobuffer.OrderStat;
import com.didi.frame.protobuffer.Product;
import com.didi.frame.push.PushHelper;
import com.didi.map.MapController;
import com.didi.map.marker.MarkerController;
import com.didi.soso.location.LocationController;
import com.didi.taxi.model.TaxiDriver;
import com.didi.taxi.model.TaxiDriverList;
import com.didi.taxi.net.TaxiRequest;
import com.garvidor.didi.psnger.R;
import com.tencent.tencentmap.mapsdk.maps.model.LatLng;

import java.util.ArrayList;
import java.util.List;

import thread.Job;

public class DriversHelper {
	/**
	 * Retry cap for taxi fetch failures only; the car and flier failure handlers, and the DDrive
	 * one, use CAR_MAX_RETRY_COUNT instead.
	 */
	protected static final int MAX_RETRY_COUNT = 5;
	protected static final int CAR_MAX_RETRY_COUNT = 3;
	/**
	 * Car list for booking, filled by getAsyncDrivers; while it is non-empty it is reused instead
	 * of sending a new request, until clearCarBookingDrivers nulls it.
	 */
	protected static ArrayList<CarDriver> carBookDrivers;
	protected static ArrayList<CarDriver> flierBookDrivers;
	/**
	 * Nearby flier drivers from the last successful getFlierDriversData; null or empty makes the
	 * next showFlierDrivers call fetch again.
	 */
	protected static ArrayList<CarDriver> flierDrivers = null;
	private static ArrayList<TaxiDriver> taxiDrivers = null;
	private static ArrayList<CarDriver> carDrivers = null;
	/**
	 * Nearby DDrive drivers taken from the last successful DriveAroundResponse.
	 */
	private static ArrayList<NearByDriveInfo> ddriveDrivers = null;
	
	private static ArrayList<TaxiDriver> taxiBookDrivers;
	/**
	 * True while a DDrive nearby request is in flight; getDDriveDriversData drops further calls
	 * until one of its callbacks sets it back to false.
	 */
	private static boolean  requestDDriveSend = false;
	/**
	 * Arrival-time text from the last car response, shown on the user's or the departure marker;
	 * set to null on car fetch failure and by clearCarDrivers.
	 */
	private static String carArrivalTimeTip = null;
	private static String flierArrivalTimeTip = null;

	/**
	 * Empties every nearby cache and every booking cache, so each later show call has to fetch
	 * again.
	 */
	public static void clearAllDrivers(){
		clearCarDrivers();
		clearTaxiDrivers();
		clearFlierDrivers();
		clearDDriveDrivers();
		clearBookingDrivers();
	}
	
	public static void clearBookingDrivers(){
		clearTaxiBookingDrivers();
		clearCarBookingDrivers();
		clearFlierBookingDrivers();
	}
	
	public static void clearCarBookingDrivers(){
		if(carBookDrivers != null){
			carBookDrivers.clear();
		}
		// Nulling the field after clearing it makes getCarBookingDrivers return null, and it makes
		// getAsyncDrivers send a fresh request.
		carBookDrivers = null;
	}
	
	public static void clearCarDrivers(){
		if (carDrivers != null) {
			carDrivers.clear();
		}
		carDrivers = null;
		carArrivalTimeTip = null;
	}
	
	public static void clearDDriveDrivers(){
		if (ddriveDrivers != null) {
			ddriveDrivers.clear();
		}
		ddriveDrivers = null;
	}
	
	public static void clearFlierBookingDrivers(){
		if(flierBookDrivers != null){
			flierBookDrivers.clear();
		}
		flierBookDrivers = null;
	}
	
	public static void clearFlierDrivers(){
		if (flierDrivers != null) {
			flierDrivers.clear();
		}
		flierDrivers = null;
		flierArrivalTimeTip = null;
		// Resetting this flag lets the next showFlierDriversOnMap install the flier markers again,
		// because that method skips setFlierDriverMarkerList while the flag is true.
		loadFilerDrivers = false;
	}
	
	public static void clearTaxiBookingDrivers(){
		if(taxiBookDrivers != null){
			taxiBookDrivers.clear();
		}
		taxiBookDrivers = null;
	}
	
	public static void clearTaxiDrivers(){
		if(taxiDrivers != null){
			taxiDrivers.clear();
		}
		taxiDrivers = null;
	}

	/**
	 * Loads the drivers used while booking for the current business between the start and end
	 * points, reusing a non-empty cached list where one exists.
	 */
	private static void getAsyncDrivers(String cityName, double fromLat,
			double fromLng, double toLat, double toLng) {
		// An exact zero for either start coordinate, or an empty city name, drops the request; the
		// end coordinates are not checked.
		if (fromLng == 0 || fromLat == 0 || TextUtils.isEmpty(cityName)) {
			return ;
		}
		int cityId = Utils.getCityId(cityName);
		// When Utils.getCityId returns -1 the city is looked up in the taxi city list; if that
		// lookup also finds nothing, -1 is sent as the city id.
		if(cityId == -1){
			City rulingCity = CityListHelper.getCityByName(Business.Taxi, cityName);
			if(rulingCity != null){
				cityId = rulingCity.cityID;
			}
		}
		if (OrderHelper.getBusiness() == Business.Taxi) {
			if (taxiBookDrivers != null && taxiBookDrivers.size() > 0) {
				showTaxiAsyncDrivers(taxiBookDrivers, new LatLng(fromLat,
						fromLng), new LatLng(toLat, toLng));
			} else {
				TaxiRequest.getDrivers(
						cityId, String.valueOf(fromLat),
						String.valueOf(fromLng), String.valueOf(toLat),
						String.valueOf(toLng),
						new ResponseListener<TaxiDriverList>() {
							public void onSuccess(TaxiDriverList result) {
								ArrayList<TaxiDriver> driver = result.getList();
								// An empty result, or a missing activity, leaves the cache unset,
								// so the next call sends the request again.
								if (driver == null || driver.size() <= 0
										|| MainActivity.getActivity()==null)
									return;
								taxiBookDrivers = driver;
								showTaxiAsyncDrivers(driver, new LatLng(
										fromLat, fromLng), new LatLng(toLat,
										toLng));
							}
						});
			}
		} else if (OrderHelper.getBusiness() == Business.Car) {
			if (carBookDrivers != null && carBookDrivers.size() > 0) {
				showCarAsyncDrivers(carBookDrivers, new LatLng(fromLat,
						fromLng), new LatLng(toLat, toLng));
			} else {
				CarRequest.getDrivers(
						Business.Car, cityId, String.valueOf(fromLat),
						String.valueOf(fromLng), String.valueOf(toLat),
						String.valueOf(toLng),
						new ResponseListener<CarDriverList>() {
							public void onSuccess(CarDriverList result) {
								ArrayList<CarDriver> driver = result.getList();
								if (driver == null || driver.size() <= 0
										|| MainActivity.getActivity()==null)
									return;
								carBookDrivers = driver;
								showCarAsyncDrivers(driver, new LatLng(fromLat,
										fromLng), new LatLng(toLat, toLng));
							}
						});
			}

		} else if (OrderHelper.getBusiness() == Business.Flier) {
			// For flier, a cached list only refreshes the switcher view; nothing is drawn here
			// from flierBookDrivers.
			if (flierBookDrivers != null && flierBookDrivers.size() > 0) {
				SwitcherMapHelper.showViewByDrivers();
			} else {
				CarRequest.getDrivers(
						Business.Flier, cityId, String.valueOf(fromLat),
						String.valueOf(fromLng), String.valueOf(toLat),
						String.valueOf(toLng),
						new ResponseListener<CarDriverList>() {
							public void onSuccess(CarDriverList result) {
								ArrayList<CarDriver> driver = result.getList();
								if (driver == null || driver.size() <= 0
										|| MainActivity.getActivity()==null)
									return;
								flierBookDrivers = driver;
								SwitcherMapHelper.showViewByDrivers();
							}
						});
			}
		}
	}
	
	public static ArrayList<CarDriver> getCarBookingDrivers(){
		return carBookDrivers;
	}
	
	/**
	 * Fetches nearby car drivers, replaces carDrivers and carArrivalTimeTip, draws the markers and
	 * writes the arrival tip; failures retry through onGetDriverListFail.
	 */
	private static void getCarDriversData(final String lat, final String lng) {
		if (!isAvaliate(lat, lng)) {
			return;
		}
		// A placeholder estimate-time string is shown on the user's marker while the request runs.
		MarkerController
				.updateMyMarker(ResourcesHelper
						.getString(R.string.realtime_estimate_time));
		CarRequest.getNearbyDrivers(Business.Car, lat, lng,
				new ResponseListener<CarDriverList>() {
					public void onSuccess(CarDriverList result) {

						// Old driver markers are removed before the new list is stored, so an
						// empty response leaves no driver markers on the map.
						MarkerController.removeAllDriverMarkerList();
						carDrivers = result.getList();
						carArrivalTimeTip = result.arriveTime;
						if (carDrivers != null && carDrivers.size() > 0) {
							// upDateMyMarker runs after the draw inside the same Job, so the
							// user's marker is refreshed once the driver markers are placed.
							new Job() {
								@Override
								protected void run() {
									showCarDriversOnMap(
											Double.parseDouble(lat),
											Double.parseDouble(lng));
									upDateMyMarker();
								}
							}.start();

						} else {
							// With no drivers there is nothing to fit the zoom to, so the map is
							// just centred on the requested point.
							upDateMyMarker();
							MapController.setMapCenter(Double.parseDouble(lat),
									Double.parseDouble(lng));
						}
						// Whether the departure marker or the user's marker receives the arrival
						// tip depends on DepartureHelper.isUseDepart().
						if (DepartureHelper.isUseDepart()) {
							MarkerController
									.updateDepartMarker(carArrivalTimeTip);
						} else {
							MarkerController.updateMyMarker(carArrivalTimeTip);
						}
					}

					public void onFail(CarDriverList result) {
						// The retry is sent before the tip is cleared; a successful retry sets the
						// tip again in onSuccess.
						onGetDriverListFail(result, lat, lng);
						carArrivalTimeTip = null;
					}

					@Override
					public void onError(CarDriverList result) {
						onGetDriverListFail(result, lat, lng);
						carArrivalTimeTip = null;
					}
				});
	}
	
	/**
	 * Fetches nearby DDrive drivers through DriveRealtimeManager; only one request can be in
	 * flight at a time, guarded by requestDDriveSend.
	 */
	private static void getDDriveDriversData(final String lat,final String lng){
		if (!isAvaliate(lat, lng))
            return;
        if (requestDDriveSend)
            return;
        
        requestDDriveSend = true;
		DriveRealtimeManager.getInstance().getArroundDrives(lat, lng, new KDHttpManager.KDHttpListener<DriveAroundResponse>() {
			
			@Override
			public void onKDHttpRequestFailure(int httpStatusCode) {
				requestDDriveSend = false;
			}
			
			@Override
			public void onKDHttpRequestSuccess(DriveAroundResponse response) {
				// The flag is cleared first, so a later show call can request again whatever
				// happens to the drawing below.
				requestDDriveSend = false;
                MarkerController.removeAllDriverMarkerList();
                ddriveDrivers = response.drivers;

                if (ddriveDrivers != null && ddriveDrivers.size() > 0) {
                    new Job() {
                        @Override
                        protected void run() {
                        	showDDriveDriversOnMap(Double.parseDouble(lat), Double.parseDouble(lng));
                            upDateMyMarker();
                        }
                    }.start();

                }else{
                    upDateMyMarker();
                    MapController.setMapCenter(Double.parseDouble(lat), Double.parseDouble(lng));
                }
                if(DepartureHelper.isUseDepart()){
                    // DDrive responses supply no arrival text here, so the marker text is set to
                    // null.
                    MarkerController.updateDepartMarker(null);
                }else{
                    MarkerController.updateMyMarker(null);
                }
            }
		});
	}

	public static ArrayList<CarDriver> getFlierBookingDrivers() {
		return flierBookDrivers;
	}
	/**
	 * Does the same work as getCarDriversData for the flier business, with its own tip field and
	 * its own retry counter, mFlierRetryCount.
	 */
	private static void getFlierDriversData(final String lat, final String lng) {
		if (!isAvaliate(lat, lng)) {
			return;
		}
		MarkerController
				.updateMyMarker(ResourcesHelper
						.getString(R.string.realtime_estimate_time));
		CarRequest.getNearbyDrivers(Business.Flier, lat, lng,
				new ResponseListener<CarDriverList>() {
					public void onSuccess(CarDriverList result) {

						MarkerController.removeAllDriverMarkerList();
						flierDrivers = result.getList();
						flierArrivalTimeTip = result.arriveTime;

						if (flierDrivers != null && flierDrivers.size() > 0) {
							new Job() {
								@Override
								protected void run() {
									showFlierDriversOnMap(
											Double.parseDouble(lat),
											Double.parseDouble(lng));
									upDateMyMarker();
								}
							}.start();

						} else {
							upDateMyMarker();
							MapController.setMapCenter(Double.parseDouble(lat),
									Double.parseDouble(lng));
						}
						if (DepartureHelper.isUseDepart()) {
							MarkerController
									.updateDepartMarker(flierArrivalTimeTip);
						} else {
							MarkerController
									.updateMyMarker(flierArrivalTimeTip);
						}
					}

					public void onFail(CarDriverList result) {
						onGetFlierDriverListFail(result, lat, lng);
						flierArrivalTimeTip = null;
					}

					@Override
					public void onError(CarDriverList result) {
						onGetFlierDriverListFail(result, lat, lng);
						flierArrivalTimeTip = null;
					}
				});
	}

	/**
	 * Fetches nearby taxi drivers; the optional listener lets a caller whose view has been
	 * destroyed discard the response.
	 */
	private static void getTaxiDriversData(final String lat, final String lng, final SlideFragment.FragmentStateListener listener) {
		if (!isAvaliate(lat, lng)) {
			return;
		}
		// The marker text is cleared before the request, because the taxi path sets no arrival
		// tip.
		if (DepartureHelper.isUseDepart()) {
			MarkerController.updateDepartMarker(null);
		} else {
			MarkerController.updateMyMarker(null);
		}
		TaxiRequest.getNearbyDrivers(lat,lng,
				new ResponseListener<TaxiDriverList>() {
					public void onSuccess(TaxiDriverList result) {
						// A response that arrives after the caller's view is destroyed is ignored,
						// and carries no marker or cache change.
						if(listener != null && listener.isDestoryView()){
							return ;
						}
						MarkerController.removeAllDriverMarkerList();
						taxiDrivers = result.getList();
						if (taxiDrivers != null && taxiDrivers.size() > 0) {
							new Job() {
								@Override
								protected void run() {
									showTaxiDriversOnMap(
											Double.parseDouble(lat),
											Double.parseDouble(lng));
									upDateMyMarker();
								}
							}.start();

						} else {
							upDateMyMarker();
						}
					}

					public void onFail(TaxiDriverList result) {
						onGetDriverListFail(result, lat, lng,listener);
					}

					@Override
					public void onError(TaxiDriverList result) {
						onGetDriverListFail(result, lat, lng,listener);
					}

				});
	}

	public static ArrayList<TaxiDriver> getTaxiBookingDrivers() {
		return taxiBookDrivers;
	}
	
	/**
	 * Returns false only when the list for the current business is null or empty; a business
	 * outside these four, or a non-empty list, returns true.
	 */
	public static boolean hasDrivers(){
		if(OrderHelper.getBusiness() == Business.Taxi){
			if(taxiDrivers == null || taxiDrivers.size() == 0){
				return false;
			}
		}else if(OrderHelper.getBusiness() == Business.Car){
			if(carDrivers == null || carDrivers.size() == 0){
				return false;
			}
		}else if(OrderHelper.getBusiness() == Business.Flier){
			if(flierDrivers == null || flierDrivers.size() == 0 ){
				return false;
			}
		}else if(OrderHelper.getBusiness() == Business.DDrive){
			if(ddriveDrivers == null || ddriveDrivers.size() == 0 ){
				return false;
			}
		}
		return true;
	}

	/**
	 * The fetch methods go ahead only when TextUtil.isCoordinateEmpty returns true for both lat
	 * and lng.
	 */
	protected static boolean isAvaliate(String lat, String lng) {
		if (TextUtil.isCoordinateEmpty(lat) && TextUtil.isCoordinateEmpty(lng)) {
			return true;
		}

		return false;
	}
	
	private static int mFlierRetryCount = 0;
	private static int mDriveRetryCount = 0;
	/**
	 * Shared by the car and taxi failure handlers: with it at 3 after car retries, the car handler
	 * stops, while the taxi handler, capped at 5, still allows two more.
	 */
	protected static int mRetryCount = 0;

	private static void onGetDDriveDriverListFail(String lat, String lng){
		// Up to CAR_MAX_RETRY_COUNT (3) further DDrive requests, each going through the same
		// in-flight guard.
		if (mDriveRetryCount < CAR_MAX_RETRY_COUNT) {
			++ mDriveRetryCount;
			getDDriveDriversData(lat, lng);
		}
	}
	
	private static void onGetDriverListFail(CarDriverList result, String lat,
			String lng) {
		// Each car failure sends one more request while the shared counter is below 3.
		if (mRetryCount < CAR_MAX_RETRY_COUNT) {
			++mRetryCount;
			getCarDriversData(lat, lng);
		}
	}

	private static void onGetDriverListFail(TaxiDriverList result, String lat,
			String lng,SlideFragment.FragmentStateListener listener) {
		if (mRetryCount < MAX_RETRY_COUNT) {
			++mRetryCount;
			getTaxiDriversData(lat, lng,listener);
		}
	}

	private static void onGetFlierDriverListFail(CarDriverList result,
			String lat, String lng) {
		if (mFlierRetryCount < CAR_MAX_RETRY_COUNT) {
			++mFlierRetryCount;
			getFlierDriversData(lat, lng);
		}
	}
	
	/**
	 * One polling step of the animated mode: it requests nearby drivers for the current business
	 * and, while the realtime fragment is shown, posts itself again after Preferences' smooth-home
	 * frequency.
	 */
	private static Runnable mGetNearDriversLooper = new Runnable() {
		@Override
		public void run() {
			LogUtil.d("-------------getNearDriversLooper----------- "
					+ OrderHelper.getBusiness().getText()
					+ "---isConnected:"
					+ Preferences.getInstance().getSmoothHomeFreguency());
			boolean isConnectedPush = PushHelper.isConnected();
			// The config level type stays 0 for any business other than Car and Flier.
			int nearDriversType = 0;
			if (OrderHelper.getBusiness() == Business.Car) {
				nearDriversType = CarPreferences.getInstance()
						.getCarConfigLevelType();
			} else if (OrderHelper.getBusiness() == Business.Flier) {
				nearDriversType = CarPreferences.getInstance()
						.getFlierConfigLevelType();
			}
			// Over push, the reply arrives through the registered NearDriversGetListener; over
			// HTTP, it arrives through the listener returned by getHttpSendLocationListner(true).
			if (isConnectedPush) {
				CarPushHelper
						.sendLocationCallNearDrivers(OrderHelper.getBusiness(),
								nearDriversType, OrderStat.HomePage);
			} else {
				CommonRequest.sendLocationCallNearDrivers(
						OrderHelper.getBusiness(), nearDriversType,
						OrderStat.HomePage.getValue(),
						getHttpSendLocationListner(true));
			}

			// Leaving the realtime fragment stops the loop, because no new post is made; pause and
			// stop remove a post that is already queued.
			if (FragmentMgr.getInstance().isRealtimeFragment()) {
				UiThreadHandler.postDelayed(mGetNearDriversLooper,
						Preferences.getInstance().getSmoothHomeFreguency());
			}
		}
	};

	/**
	 * Push listener for the polling mode: each message is handed to updateNearDrivers on a new
	 * Thread with needZoom true.
	 */
	static CarPushHelper.NearDriversGetListener mGetNearDriversListener = new CarPushHelper.NearDriversGetListener() {

		@Override
		public void onNearDriversMsgReceived(final int productId,
				final NearDrivers nearDrivers) {
			LogUtil.d("-------------mGetNearDriversListener----etaStr "
					+ nearDrivers.etaStr + "------- "
					+ nearDrivers.drivers.size());
			new Thread() {
				@Override
				public void run() {
					super.run();
					updateNearDrivers(productId, nearDrivers, true);
				}
			}.start();
		}
	};
	
	/**
	 * Push listener used by showCarAnimationDriversOnce; the only difference from
	 * mGetNearDriversListener is that it passes needZoom false.
	 */
	static CarPushHelper.NearDriversGetListener mGetNearDriversForOneceListener = new CarPushHelper.NearDriversGetListener() {

		@Override
		public void onNearDriversMsgReceived(final int productId,
				final NearDrivers nearDrivers) {
			LogUtil.d("-------------mGetNearDriversListener-2222---etaStr "
					+ nearDrivers.etaStr + "------- "
					+ nearDrivers.drivers.size());
			new Thread() {
				@Override
				public void run() {
					super.run();
					updateNearDrivers(productId, nearDrivers, false);
				}
			}.start();
		}
	};

	/**
	 * Builds the HTTP reply handler for the nearby-drivers request; needZoom is passed through
	 * unchanged to updateNearDrivers.
	 */
	static ResponseListener getHttpSendLocationListner(final boolean needZoom) {
		return new ResponseListener<NearDrivers>() {
			public void onFinish(final NearDrivers result) {
				super.onFinish(result);
				LogUtil.d("-------------getHttpSendLocationListner----------- "
						+ result.drivers.size());
				// Only a reply with errno 0 updates the markers; any other errno is logged and
				// then dropped.
				if (result.errno == 0) {
					new Thread() {
						@Override
						public void run() {
							super.run();
							updateNearDrivers(result.productId, result,
									needZoom);
						}
					}.start();
				}
			}
		};
	}
	

	/**
	 * Stops polling but keeps the near-driver markers on the map; stopCarAnimationDrivers also
	 * removes them.
	 */
	public static void pauseCarAnimationDrivers() {
		CarPushHelper.unregisterNearDriversMessageListener();
		UiThreadHandler.removeCallbacks(mGetNearDriversLooper);
	}

	public static void resetNearDrivers() {
		MarkerController.removeNearDrivers();
	}

	public static void setTaxiDrivers(ArrayList<TaxiDriver> drivers) {
		taxiDrivers = drivers;
	}

	/**
	 * Draws only from the cached car and taxi lists; when both are empty, nothing is fetched or
	 * drawn.
	 */
	public static void showActivityDrivers(String lat,String lng,boolean updateMarker){
		if((carDrivers != null && carDrivers.size() > 0) 
				|| (taxiDrivers != null && taxiDrivers.size() > 0)){
			showActivityDriversOnMap(Double.parseDouble(lat), Double.parseDouble(lng));
			upDateMyMarker();
		}
	}
	
	/**
	 * Merges the taxi and car lists into one activity marker list and fits the map to them, or
	 * centres the map on the point when the merged list is empty.
	 */
	private static void showActivityDriversOnMap(double lat, double lng){
		List drivers = new ArrayList(0);
		int count = 0;
		if(taxiDrivers != null && taxiDrivers.size() > 0){
			count+= taxiDrivers.size();
		}
		if(carDrivers != null && carDrivers.size() > 0){
			count+= carDrivers.size();
		}
		int addCount = count;
		// Above 100 drivers the figure passed to each factory is 80% of the total: 60 taxis plus
		// 70 cars gives 130, so addCount is 104 for both calls.
		if(count > 100){
			addCount = (int) (count * 0.8);
		}
		if(taxiDrivers != null && taxiDrivers.size() > 0){
			drivers.addAll(BaseDriverFactory.createDriverListByTaxi(taxiDrivers,addCount));
		}
		if(carDrivers != null && carDrivers.size() > 0){
			drivers.addAll(BaseDriverFactory.createDriverListByCar(carDrivers,addCount));
		}
		if (drivers != null && drivers.size() > 0) {
			MarkerController.setActivityDriverMarkerList(drivers);
			MapController.zoomCenterWithActivityDrivers(lat, lng, drivers);
		} else {
			MapController.setMapCenter(lat, lng);
		}
	}
	
	/**
	 * Clears the driver markers and, for a booking order with animation off, loads the booking
	 * drivers between the order's start and end addresses.
	 */
	public static void showBookingDrivers() {
		MarkerController.removeAllDriverMarkerList();
		// The markers are removed before this check, so a non-booking order or active animation
		// still leaves the map without driver markers.
		if(OrderHelper.getSendable().getCommonAttri().orderType != OrderType.Booking || CarMoveAnimationHelper.isAnimationOn){
            return;
        }
		Address startAddress = OrderHelper.getStartPlace();
		Address endAddress = OrderHelper.getEndPlace();

		String cityName = OrderHelper.getCity();
		if (!TextUtils.isEmpty(cityName) && endAddress != null && startAddress != null) {
			getAsyncDrivers(cityName, startAddress.getLatDouble(),
					startAddress.getLngDouble(), endAddress.getLatDouble(),
					endAddress.getLngDouble());
		}
	}

	/**
	 * Starts the polling mode only when CarMoveAnimationHelper.isAnimationOn is set.
	 */
	public static void showCarAnimationDrivers() {
		if (!CarMoveAnimationHelper.isAnimationOn) {
			return;
		}
		// The listener is registered before the first post, so a push reply to the first request
		// has somewhere to go.
		CarPushHelper.registerNearDriversMessageListener(mGetNearDriversListener);
		UiThreadHandler.postDelayed(mGetNearDriversLooper, 0L);
	}
	
	/**
	 * Makes a single nearby-drivers request with the OnTrip stat, clearing the old near-driver
	 * markers first; replies go to updateNearDrivers with needZoom false.
	 */
	public static void showCarAnimationDriversOnce(int driverType){
		LogUtil.d("-------------showCarAnimationDriversOnce----------- "
				+ OrderHelper.getBusiness().getText()
				+ "---isConnected:"
				+ PushHelper.isConnected());
		MarkerController.removeNearDrivers();
		CarPushHelper.registerNearDriversMessageListener(mGetNearDriversForOneceListener);
		boolean isConnectedPush = PushHelper.isConnected();
		if (isConnectedPush) {
			CarPushHelper
					.sendLocationCallNearDrivers(OrderHelper.getBusiness(),
							driverType, OrderStat.OnTrip);
		} else {
			CommonRequest.sendLocationCallNearDrivers(
					OrderHelper.getBusiness(), driverType,
					OrderStat.OnTrip.getValue(),
					getHttpSendLocationListner(false));
		}
	}

	private static void showCarAsyncDrivers(ArrayList<CarDriver> driver,
			LatLng startSite, LatLng endSite) {
		// Only refreshes the switcher view; the list and the points are not used here.
		SwitcherMapHelper.showViewByDrivers();
	}

	/**
	 * Shows car drivers around the given point, either fetching them or redrawing carDrivers;
	 * updateMarker true forces a fetch.
	 */
	public static void showCarDrivers(final String lat, final String lng,
			boolean updateMarker) {
		// Skipped while animation is on, and skipped when car service is unavailable unless the
		// departure marker is in use.
		if(CarMoveAnimationHelper.isAnimationOn 
				|| (!CityListHelper.isCarAvailable() && !DepartureHelper.isUseDepart() )){
			return;
		}
		if(updateMarker || carDrivers == null || carDrivers.size() <= 0){
			getCarDriversData(lat, lng);
		}else{
			new Job() {
				@Override
				protected void run() {
					showCarDriversOnMap(Double.parseDouble(lat),
							Double.parseDouble(lng));
					upDateMyMarker();
					// The cached tip is reapplied only when it is non-empty, so a missing tip
					// leaves the current marker text in place.
					if(!TextUtils.isEmpty(carArrivalTimeTip)){
						if (!DepartureHelper.isUseDepart()) {
							MarkerController.updateMyMarker(carArrivalTimeTip);
						}else{
							MarkerController.updateDepartMarker(carArrivalTimeTip);
						}
					}
				}
			}.start();
		}
	}

	private static void showCarDriversOnMap(double lat, double lng){
		showCarDriversOnMap(lat, lng, 0);
	}
	
	/**
	 * A zoom of 0 fits the map to the drivers; any other value centres the map at that zoom level.
	 */
	private static void showCarDriversOnMap(double lat, double lng, float zoom){
		// Nothing is drawn while the car wait-for-arrival fragment is shown.
		boolean doShowMap = (!FragmentMgr.getInstance().isCarWaitForArrivalFragment());
		if (carDrivers != null && carDrivers.size() > 0 && doShowMap
				&& OrderHelper.getBusiness() == Business.Car) {
			MarkerController.setCarDriverMarkerList(carDrivers);
			if(zoom != 0){
				MapController.setMapCenterZoom(lat, lng, zoom);
			}else{
				MapController.zoomCenterWithCarDrivers(lat, lng, carDrivers);
			}
		}
	}
	
	public static void showCarDriversWithZoom(String lat, String lng, float zoom){
		showCarDriversOnMap(Double.valueOf(lat), Double.valueOf(lng), zoom);
	}
	
	/**
	 * Returns at once when DDrive is not supported; otherwise it fetches (forced by updateMarker
	 * or an empty cache) or redraws the cached ddriveDrivers.
	 */
	public static void showDDriveDrivers(final String lat,final String lng,boolean updateMarker){
		if(!DriveAbilityHelper.isDriveSupport()){
			return;
		}
		if(updateMarker || (ddriveDrivers == null || ddriveDrivers.size() <= 0)){
			getDDriveDriversData(lat, lng);
		}else{
			new Job() {
				@Override
				protected void run() {
					showDDriveDriversOnMap(Double.parseDouble(lat),
							Double.parseDouble(lng));
					upDateMyMarker();
					if (!DepartureHelper.isUseDepart()) {
						MarkerController.updateMyMarker(null);
					}else{
						MarkerController.updateDepartMarker(null);
					}
				}
			}.start();
		}
	}
	
	private static void showDDriveDriversOnMap(double lat, double lng){
		showDDriveDriversOnMap(lat, lng, 0);
	}
	
	private static void showDDriveDriversOnMap(double lat, double lng, float zoom){
		// Drawing is skipped while the DDrive wait-for-arrival fragment is shown, and when the
		// current business is not DDrive.
		boolean doShowMap = (!FragmentMgr.getInstance().isDDriveWaitForArrivalFragment());
		if (ddriveDrivers != null && ddriveDrivers.size() > 0
				&& doShowMap && OrderHelper.getBusiness() == Business.DDrive) {
			MarkerController.setDDriveDriverMarkerList(ddriveDrivers);
			if(zoom != 0){
				MapController.setMapCenterZoom(lat, lng, zoom);
			}else{
				MapController.zoomCenterWithDDriveDrivers(lat, lng, ddriveDrivers);
			}
		}
	}
	
	public static void showDDriveDriversWithZoom(String lat, String lng, float zoom){
		showDDriveDriversOnMap(Double.valueOf(lat), Double.valueOf(lng), zoom);
	}
	
	/**
	 * Works like showCarDrivers, gated by the flier ability preference instead of car
	 * availability.
	 */
	public static void showFlierDrivers(final String lat,final String lng,boolean updateMarker){
		if(CarMoveAnimationHelper.isAnimationOn || (!Preferences.getInstance().isFlierAbility()
				&& !DepartureHelper.isUseDepart())){
			return;
		}
		if(updateMarker || (flierDrivers == null || flierDrivers.size() <= 0)){
			getFlierDriversData(lat,lng);
		}else{
			new Job() {
				@Override
				protected void run() {
					showFlierDriversOnMap(Double.parseDouble(lat),
							Double.parseDouble(lng));
					upDateMyMarker();
					if (!TextUtils.isEmpty(flierArrivalTimeTip)) {
						if (!DepartureHelper.isUseDepart()) {
							MarkerController.updateMyMarker(flierArrivalTimeTip);
						} else {
							MarkerController
									.updateDepartMarker(flierArrivalTimeTip);
						}
					}
				}
			}.start();
		}
	}

	private static void showFlierDriversOnMap(double lat, double lng){
		showFlierDriversOnMap(lat, lng, 0);
	}
	
	/**
	 * True once the flier markers have been installed; clearFlierDrivers resets it.
	 */
	public static boolean loadFilerDrivers = false;
	
	private static void showFlierDriversOnMap(double lat, double lng, float zoom){
		// The flier draw uses the car wait-for-arrival fragment check, the same one the car draw
		// uses.
		boolean doShowMap = (!FragmentMgr.getInstance().isCarWaitForArrivalFragment());
		if (flierDrivers != null && flierDrivers.size() > 0 && doShowMap && OrderHelper.getBusiness() == Business.Flier) {
			// The markers are set only once per cache lifetime; later calls only move or zoom the
			// map.
			if(!loadFilerDrivers){
				MarkerController.setFlierDriverMarkerList(flierDrivers);
				loadFilerDrivers = true;
			}
			if(zoom != 0){
				MapController.setMapCenterZoom(lat, lng, zoom);
			}else{
				// Flier drivers are CarDriver objects, so the car zoom-fitting call is reused.
				MapController.zoomCenterWithCarDrivers(lat, lng, flierDrivers);
			}
		}
	}
	
	public static void showFlierDriversWithZoom(String lat, String lng, float zoom){
		showFlierDriversOnMap(Double.valueOf(lat), Double.valueOf(lng), zoom);
	}
	
	private static void showTaxiAsyncDrivers(ArrayList<TaxiDriver> drivers,
			LatLng startPoint, LatLng endPoint) {
		SwitcherMapHelper.showViewByDrivers();
	}
	
	/**
	 * Convenience overload without a view-state listener, so a response is never discarded for a
	 * destroyed view.
	 */
	public static void showTaxiDrivers(String lat, String lng,
			boolean updateMarker){
		showTaxiDrivers(lat,lng,updateMarker,null);
	}

	public static void showTaxiDrivers(final String lat, final String lng,
			boolean updateMarker,final SlideFragment.FragmentStateListener listener) {
		if(CarMoveAnimationHelper.isAnimationOn){
			return;
		}
		// updateMarker true, or a null or empty cache, sends a new request; otherwise the cache is
		// redrawn in a Job.
		if (updateMarker || taxiDrivers == null || taxiDrivers.size() <= 0) {
			getTaxiDriversData(lat, lng,listener);
		}else{
			new Job() {
				@Override
				protected void run() {
					if(listener != null && listener.isDestoryView()){
						return ;
					}
					showTaxiDriversOnMap(Double.parseDouble(lat), Double.parseDouble(lng));
					upDateMyMarker();

					// The cached path always writes null to the user's marker, even when the
					// departure marker is in use.
					MarkerController.updateMyMarker(null);
				}
			}.start();
		}
	}
	
	private static void showTaxiDriversOnMap(double lat, double lng){
		showTaxiDriversOnMap(lat, lng,0);
	}
	
	private static void showTaxiDriversOnMap(double lat, double lng, float zoom){
		// Unlike the car and flier draws, the taxi draw removes all driver markers itself first,
		// then redraws only when the business is Taxi.
		MarkerController.removeAllDriverMarkerList();
		if (taxiDrivers != null && taxiDrivers.size() > 0 && OrderHelper.getBusiness() == Business.Taxi) {
			MarkerController.setTaxiDriverMarkerList(taxiDrivers);
			if(zoom != 0){
				MapController.setMapCenterZoom(lat, lng, zoom);
			}else{
				MapController.zoomCenterWithTaxiDrivers(lat, lng, taxiDrivers);
			}
		}
	}
	
	public static void showTaxiDriversWithZoom(String lat, String lng, float zoom){
		showTaxiDriversOnMap(Double.valueOf(lat), Double.valueOf(lng), zoom);
	}
	
	/**
	 * Stops polling, drops the push listener and removes the near-driver markers.
	 */
	public static void stopCarAnimationDrivers() {
		CarPushHelper.unregisterNearDriversMessageListener();
		UiThreadHandler.removeCallbacks(mGetNearDriversLooper);

		MarkerController.removeNearDrivers();
	}
	
	/**
	 * Moves the user's marker to the current location only on one of the five realtime fragments,
	 * and only when a current address title is known.
	 */
	private static void upDateMyMarker() {
		if (FragmentMgr.getInstance().isCarRealtimeFragment()
				|| FragmentMgr.getInstance().isTaxiRealtimeFragment()
				|| FragmentMgr.getInstance().isActivityRealtimeFragment()
				|| FragmentMgr.getInstance().isFlierRealtimeFragment()
				|| FragmentMgr.getInstance().isDDriveRealtimeFragment()) {
			if (!TextUtil.isEmpty(LocationHelper.getCurrentAddressTitle())) {
				// The loading marker is removed only if MarkerController reports it is still
				// present.
				if (!MarkerController.isLoadingMarkerRemove()) {
					MarkerController.removeLoadindMarker();
				}
				MarkerController.updateMyMarker(LocationController.getInstance().getLat(), LocationController.getInstance().getLng());
			}
		}
	}
	
	/**
	 * Applies a nearby-drivers reply to the map when it belongs to the current business and that
	 * business is in the switcher, then writes the ETA text to the departure or user marker.
	 */
	static void updateNearDrivers(int productId,NearDrivers data,boolean needZoom){
		Business business = OrderHelper.getBusiness();
		// Accepted pairs are Taxi with ProductTaxi, Car with ProductPrivate and Flier with
		// ProductFast; for example, a ProductFast reply while Car is the current business is
		// dropped, and DDrive replies are always dropped.
		if (!(business == Business.Taxi && productId == Product.ProductTaxi
				.getValue())
				&& !(business == Business.Car && productId == Product.ProductPrivate
						.getValue())
				&& !(business == Business.Flier && productId == Product.ProductFast
						.getValue())) {
			return;
		}
		// Even a matching reply is ignored when its product's business is not in the marker
		// switcher.
		if(!MarkerController.isBusinessInSwitcher(Business.getBusinessByProduct(productId))){
			return;
		}
		MarkerController.updateNearDrivers(productId, needZoom, data.drivers);
		if(DepartureHelper.isUseDepart()){
			MarkerController.updateDepartMarker(data.etaStr);
		}else{
			MarkerController.updateMyMarker(data.etaStr);
		}
	}


}
