/*
 * Keeps a rolling window of the last MAX_POINTS values as the points of one blue line and redraws
 * a non-interactive hellocharts view after every change. init must run before addValue, because
 * show draws into the chart view that init stores.
 */
package util;

import android.app.Activity;
import android.graphics.Color;

import java.util.ArrayList;
import java.util.List;

import lecho.lib.hellocharts.model.Line;
import lecho.lib.hellocharts.model.LineChartData;
import lecho.lib.hellocharts.model.PointValue;
import lecho.lib.hellocharts.view.LineChartView;

/**
 * A rolling line of the last average RSSI magnitudes on a hellocharts LineChartView.
 */
public class RssiChartHelper {

    private static final int MAX_POINTS = 30;

    private LineChartView chartView;
    private final List<PointValue> values = new ArrayList<>();
    /**
     * x coordinate of the next point; it keeps rising after old points drop out, so the x values
     * stay in order and the line scrolls instead of starting again at 0.
     */
    private int count = 0;

    public void init(Activity activity, LineChartView chartView) {
        this.chartView = chartView;
        chartView.setInteractive(false);
        show();
    }

    /** Appends a value; the oldest drops out past MAX_POINTS. */
    public void addValue(int value) {
        values.add(new PointValue(count++, value));
        if (values.size() > MAX_POINTS) {
            values.remove(0);
        }
        show();
    }

    private void show() {
        // The points are copied into a new list, so the drawn line does not share the list that
        // addValue keeps changing.
        Line line = new Line(new ArrayList<>(values)).setColor(Color.rgb(0x15, 0x65, 0xC0)).setHasPoints(false);
        List<Line> lines = new ArrayList<>();
        lines.add(line);
        chartView.setLineChartData(new LineChartData(lines));
    }
}
