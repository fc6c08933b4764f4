/*
 * Base for the app's screens, holding the shared helpers that subclasses reach through inherited
 * fields and methods. onCreate builds the HttpManager with the activity as its result listener, so
 * subclass overrides of onNext and onError receive replies. It also registers the activity in
 * MyApp.activities, and onDestroy removes it again. One ProgressDialog at a time is kept in a
 * field: ShowDialog replaces it, and dismissDialog runs on error and on destroy. The title-bar
 * buttons, the press-scale touch effect and the hint-hiding focus listener all route into this
 * class's own listener methods.
 */
package com.evtato.hqb.activity;

import android.animation.ObjectAnimator;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.evtato.hqb.R;
import com.evtato.hqb.retrofit_rx.http.HttpManager;
import com.evtato.hqb.retrofit_rx.listener.HttpOnNextListener;
import com.evtato.hqb.utils.ActivityUtils;
import com.evtato.hqb.utils.NetRequestConstant;
import com.evtato.hqb.utils.NetUtil;
import com.evtato.hqb.utils.Netcallback;
import com.evtato.hqb.utils.application.MyApp;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.display.CircleBitmapDisplayer;
import com.trello.rxlifecycle.components.support.RxAppCompatActivity;

/**
 * 所有界面的基类：网络请求管理、标题栏返回、提示框、图片加载
 */
public class BaseActivity extends RxAppCompatActivity implements HttpOnNextListener, View.OnClickListener,
        View.OnTouchListener, View.OnFocusChangeListener {

    /**
     * Created in onCreate, so it is null until a subclass has called super.onCreate.
     */
    protected HttpManager manager;
    protected ActivityUtils activityUtils;
    /**
     * The shared ImageLoader instance, used with the display options below.
     */
    public ImageLoader loader = ImageLoader.getInstance();
    /**
     * head_boy is shown while loading, for an empty URI and on failure; images are cached in
     * memory and on disk.
     */
    public DisplayImageOptions options = new DisplayImageOptions.Builder()
            .showImageOnLoading(R.drawable.head_boy)
            .showImageForEmptyUri(R.drawable.head_boy)
            .showImageOnFail(R.drawable.head_boy)
            .cacheInMemory(true)
            .cacheOnDisk(true)
            .build();
    /**
     * 圆形头像
     */
    public DisplayImageOptions optionCircle = new DisplayImageOptions.Builder()
            .cloneFrom(options)
            .displayer(new CircleBitmapDisplayer())
            .build();
    /**
     * Holds only the latest dialog; ShowDialog overwrites it after dismissing the previous one.
     */
    private ProgressDialog progressDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The activity is both context and listener, so replies arrive in onNext and failures in
        // onError below.
        manager = new HttpManager(this, this);
        activityUtils = new ActivityUtils(this, getIntent());
        MyApp.activities.add(this);
    }

    @Override
    protected void onDestroy() {
        // Dismissed first so the dialog window does not outlive the activity.
        dismissDialog();
        MyApp.activities.remove(this);
        super.onDestroy();
    }

    /**
     * 标题栏的左右按钮统一由onClick处理
     */
    @Override
    public void setContentView(int layoutResID) {
        super.setContentView(layoutResID);
        // Either button may be missing from a layout, and only the ones found get this onClick;
        // left_iv finishes the screen, and subclasses handle right_iv by overriding onClick.
        View left = findViewById(R.id.left_iv);
        if (left != null)
            left.setOnClickListener(this);
        View right = findViewById(R.id.right_iv);
        if (right != null)
            right.setOnClickListener(this);
    }

    @SuppressWarnings("unchecked")
    protected <T extends View> T findview(int id) {
        // Unchecked cast: the caller's target type decides T, so a view of another type fails with
        // ClassCastException where the result is assigned.
        return (T) findViewById(id);
    }

    public void ShowToast(Context context, String msg) {
        Toast.makeText(context, msg, Toast.LENGTH_SHORT).show();
    }

    public void ShowToast(Context context, String msg, int duration) {
        Toast.makeText(context, msg, duration).show();
    }

    public void ShowToast(String msg) {
        ShowToast(this, msg);
    }

    /**
     * 显示进度框
     */
    public void ShowDialog(String message) {
        // Showing again first dismisses the old dialog, so two never stack.
        dismissDialog();
        progressDialog = new ProgressDialog(this);
        progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        progressDialog.setMessage(message);
        // Touching outside does not close it; only dismissDialog or, by default, the back key
        // does.
        progressDialog.setCanceledOnTouchOutside(false);
        progressDialog.show();
    }

    public void dismissDialog() {
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
    }

    public void startActivity(Class<?> cls) {
        startActivity(new Intent(this, cls));
    }

    /**
     * 旧接口请求，在子线程中执行，结果回到主线程交给cb.preccess
     */
    public void getServer(final Netcallback cb, final NetRequestConstant nrc) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                // The blocking POST runs off the main thread; only the callback is posted back to
                // it.
                final String res = NetUtil.httpPost(nrc);
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // An empty response is reported as failure in the second argument;
                        // methodname tells the callback which request answered.
                        cb.preccess(res, res.length() > 0, nrc.methodname);
                    }
                });
            }
        }).start();
    }

    /**
     * 拍照，结果在onActivityResult中以1024返回
     */
    public void showPicturePicker() {
        // The result comes back to onActivityResult with request code 1024.
        ActivityUtils.showPicturePicker(this, 1024);
    }

    /**
     * 计算ListView所有子项的高度，使其能放在ScrollView中完整显示
     */
    public void setListViewHeightBasedOnChildren(ListView listView) {
        ListAdapter adapter = listView.getAdapter();
        if (adapter == null) {
            return;
        }
        int totalHeight = 0;
        for (int i = 0; i < adapter.getCount(); i++) {
            // Each row is built fresh with no recycled view and measured with a 0 spec, which is
            // MeasureSpec UNSPECIFIED, so it reports its natural height.
            View item = adapter.getView(i, null, listView);
            item.measure(0, 0);
            totalHeight += item.getMeasuredHeight();
        }
        ViewGroup.LayoutParams params = listView.getLayoutParams();
        // Dividers sit only between rows, hence count - 1: three 40 px rows with 2 px dividers
        // give 120 + 2 * 2 = 124 px.
        params.height = totalHeight + listView.getDividerHeight() * (adapter.getCount() - 1);
        listView.setLayoutParams(params);
    }

    @Override
    public void onClick(View v) {
        // Only the left title button is handled here; other ids do nothing unless a subclass
        // overrides this.
        if (v.getId() == R.id.left_iv) {
            finish();
        }
    }

    /**
     * Left empty so each subclass overrides it only for the replies it needs.
     */
    @Override
    public void onNext(String result, String method) {
    }

    @Override
    public void onError(Throwable e) {
        // Any open progress dialog closes when a request fails.
        dismissDialog();
    }

    /**
     * 按下时缩小，抬起时恢复并当作点击
     */
    @Override
    public boolean onTouch(View v, MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                // Pressing shrinks the view to 95 % in 100 ms.
                ObjectAnimator.ofFloat(v, "scaleX", 1f, 0.95f).setDuration(100).start();
                ObjectAnimator.ofFloat(v, "scaleY", 1f, 0.95f).setDuration(100).start();
                break;
            case MotionEvent.ACTION_CANCEL:
            // Moving or a cancelled gesture returns the scale to 1; the animation runs from 1 to
            // 1, so the size resets at once.
            case MotionEvent.ACTION_MOVE:
                ObjectAnimator.ofFloat(v, "scaleX", 1f, 1f).setDuration(200).start();
                ObjectAnimator.ofFloat(v, "scaleY", 1f, 1f).setDuration(200).start();
                break;
            case MotionEvent.ACTION_UP:
                ObjectAnimator.ofFloat(v, "scaleX", 1f, 1f).setDuration(200).start();
                ObjectAnimator.ofFloat(v, "scaleY", 1f, 1f).setDuration(200).start();
                // The click is delivered here because returning true consumes every event, so the
                // view's own click handling never sees the gesture; any ACTION_UP counts, even
                // after a move.
                onClick(v);
                break;
        }
        return true;
    }

    /**
     * 输入框获得焦点时隐藏提示文字，失去焦点时恢复
     */
    @Override
    public void onFocusChange(View v, boolean hasFocus) {
        // Meant only for TextView-based views; any other view throws ClassCastException at this
        // cast.
        TextView tv = (TextView) v;
        if (hasFocus) {
            // While the view has focus, its tag holds the hint, replacing any tag it had.
            tv.setTag(tv.getHint());
            tv.setHint("");
        } else if (tv.getTag() != null) {
            // The hint is restored only if one was saved, so losing focus without an earlier gain
            // changes nothing.
            tv.setHint((CharSequence) tv.getTag());
        }
    }
}
