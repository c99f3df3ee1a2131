// Stand-in for the copied-in pull-to-refresh / load-more ListView (XListView) library.
package listcontrol;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

public class XListView extends ListView {

    public interface IXListViewListener {
        void onRefresh();
        void onLoadMore();
    }

    private final LinearLayout headerContent;
    private final TextView headerHint, headerTime, footerText;
    private final int threshold;
    private IXListViewListener listener;
    private boolean pullRefresh = true, pullLoad = true, refreshing, loading;
    private float lastY = -1, pullUp;

    public XListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        threshold = (int) (60 * getResources().getDisplayMetrics().density);
        // The header holds only hint and time texts; XListView also draws an arrow and a progress
        // spinner.
        LinearLayout header = new LinearLayout(context);
        headerContent = new LinearLayout(context);
        headerContent.setOrientation(LinearLayout.VERTICAL);
        headerContent.setGravity(Gravity.CENTER_HORIZONTAL | Gravity.BOTTOM);
        headerHint = text(context, "下拉刷新");
        headerTime = text(context, "");
        headerContent.addView(headerHint);
        headerContent.addView(headerTime);
        header.addView(headerContent, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0));
        addHeaderView(header, null, false);
        // The footer is plain text; XListView's footer also has a progress bar.
        footerText = text(context, "查看更多");
        footerText.setPadding(0, threshold / 4, 0, threshold / 4);
        footerText.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                startLoadMore();
            }
        });
        LinearLayout footer = new LinearLayout(context);
        footer.addView(footerText, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
        addFooterView(footer, null, false);
    }

    private static TextView text(Context context, String s) {
        TextView t = new TextView(context);
        t.setText(s);
        t.setTextColor(Color.GRAY);
        t.setGravity(Gravity.CENTER);
        return t;
    }

    public void setPullRefreshEnable(boolean enable) {
        pullRefresh = enable;
        if (!enable) setHeaderHeight(0);
    }

    public void setPullLoadEnable(boolean enable) {
        pullLoad = enable;
        footerText.setVisibility(enable ? View.VISIBLE : View.GONE);
    }

    public void setXListViewListener(IXListViewListener l) {
        listener = l;
    }

    public void stopRefresh() {
        if (!refreshing) return;
        refreshing = false;
        headerHint.setText("下拉刷新");
        // The header collapses at once here; XListView scrolls it back with an animation.
        setHeaderHeight(0);
    }

    public void stopLoadMore() {
        if (!loading) return;
        loading = false;
        footerText.setText("查看更多");
    }

    public void setRefreshTime(String time) {
        headerTime.setText(time);
    }

    private int headerHeight() {
        return headerContent.getLayoutParams().height;
    }

    private void setHeaderHeight(int h) {
        LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) headerContent.getLayoutParams();
        lp.height = Math.max(0, h);
        headerContent.setLayoutParams(lp);
    }

    private void startLoadMore() {
        if (!pullLoad || loading || listener == null) return;
        loading = true;
        footerText.setText("正在加载...");
        listener.onLoadMore();
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        switch (ev.getAction()) {
            case MotionEvent.ACTION_DOWN:
                lastY = ev.getRawY();
                pullUp = 0;
                break;
            case MotionEvent.ACTION_MOVE:
                if (lastY < 0) lastY = ev.getRawY();
                float dy = ev.getRawY() - lastY;
                lastY = ev.getRawY();
                if (pullRefresh && !refreshing && getFirstVisiblePosition() == 0 && (headerHeight() > 0 || dy > 0)) {
                    setHeaderHeight((int) (headerHeight() + dy / 1.8f));
                    headerHint.setText(headerHeight() > threshold ? "松开刷新数据" : "下拉刷新");
                    break;
                }
                if (getLastVisiblePosition() == getCount() - 1 && dy < 0) pullUp -= dy;
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                lastY = -1;
                if (!refreshing && headerHeight() > 0) {
                    if (headerHeight() > threshold && listener != null) {
                        refreshing = true;
                        headerHint.setText("正在刷新...");
                        setHeaderHeight(threshold);
                        listener.onRefresh();
                    } else {
                        setHeaderHeight(0);
                    }
                } else if (pullUp > threshold / 2) {
                    startLoadMore();
                }
                pullUp = 0;
                break;
        }
        return super.onTouchEvent(ev);
    }
}
