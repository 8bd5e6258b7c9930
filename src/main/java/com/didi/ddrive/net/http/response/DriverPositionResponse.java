package com.didi.ddrive.net.http.response;

/**
 * 司机位置查询结果
 */
public class DriverPositionResponse {
    /**
     * 按时间先后排列的司机位置
     */
    public Position[] positions;

    /**
     * The newest position, or null when there is none.
     */
    public Position getLast() {
        if (positions == null || positions.length == 0) {
            return null;
        }
        return positions[positions.length - 1];
    }
}
