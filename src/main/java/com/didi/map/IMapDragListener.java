package com.didi.map;

/**
 * 出发点地图钉的拖拽回调，由 DepartureMarker 转发地图手势
 */
public interface IMapDragListener {

    /**
     * @param event MotionEvent.ACTION_DOWN 或 MotionEvent.ACTION_UP
     */
    public void onMapTouchEvent(int event);

    /**
     * 地图停止移动后调用
     *
     * @return true 表示需要为新的中心点请求数据
     */
    public boolean onMapStable();
}
