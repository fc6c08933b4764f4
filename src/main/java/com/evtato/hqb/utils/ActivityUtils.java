/*
 * Groups UI and navigation helpers in two layers. Instance methods are bound to the Activity and
 * Intent passed to the constructor: they read intent extras with defaults, start and finish
 * screens with paired slide transitions, keep one confirm dialog and one progress dialog, and run
 * shake animations. Static methods need no instance: they route a function label to a screen,
 * validate phone numbers against stored registration settings, query running tasks and services,
 * and support a photo flow. In that flow showPicturePicker has the camera write image.jpg on
 * external storage, and setPhoto or setJPGPhoto later compress that file into HQBpic and put the
 * new path first in an adapter's list.
 */
package com.evtato.hqb.utils;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.Uri;
import android.os.Environment;
import android.os.Handler;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.flyco.animation.BaseAnimatorSet;
import com.evtato.hqb.R;
import com.evtato.hqb.activity.BackLateRecordActivity;
import com.evtato.hqb.activity.BaseActivity;
import com.evtato.hqb.activity.BorrowKeyActivity;
import com.evtato.hqb.activity.GradetypeActivity;
import com.evtato.hqb.activity.ImagePagerActivity;
import com.evtato.hqb.activity.KDLogin;
import com.evtato.hqb.activity.LoginActivity;
import com.evtato.hqb.activity.MainActivity;
import com.evtato.hqb.activity.RepairSystemActivity;
import com.evtato.hqb.activity.RoomActivity;
import com.evtato.hqb.activity.RoomCheckActivity;
import com.evtato.hqb.activity.SDRegistrationRecordActivity;
import com.evtato.hqb.activity.StuChangeRecordActivity;
import com.evtato.hqb.activity.VisitActivity;
import com.evtato.hqb.activity.VisitRejisterActivity;
import com.evtato.hqb.adapter.PhotoGrideViewAdapter;
import com.evtato.hqb.adapter.RepairPhotoAdapter;
import com.evtato.hqb.kd.KDGradetypeActivity;
import com.evtato.hqb.sd.SDGradetypeActivity;
import com.evtato.hqb.utils.application.MyApp;
import com.evtato.hqb.zxing.camera.ImageTools;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Map;

public class ActivityUtils {

    /**
     * Target of every instance helper that starts, finishes or shows UI; it must not be null for
     * those calls.
     */
    private Activity activity;
    /**
     * Source of the values returned by getIntentInt and getIntentString.
     */
    private Intent intent;
    private ProgressDialog progressDialog;
    private Thread dataThread;
    private LinearLayout linearLayout;
    private Animation myAnimation_Translate;
    private BaseAnimatorSet mBasIn;
    private BaseAnimatorSet mBasOut;
    /**
     * Construct one instance per Activity, passing the intent whose extras the getters should
     * read.
     */
    public ActivityUtils(Activity activity,Intent intent){
        this.intent = intent;
        this.activity = activity;
    }

    /**
     * Holds the last dialog returned by DialogUtils; each showAlerDialog call dismisses it before
     * replacing it, so at most one tracked dialog stays open.
     */
    private AlertDialog alertDialog;

    /**
     * 利用序列化实现深度复制
     *
     * @param src 原数据
     * @return 目的数据
     * @throws IOException            抛出异常
     * @throws ClassNotFoundException 抛出异常
     */
    @SuppressWarnings("unchecked")
    public static List deepCopy(List src) throws IOException,
            ClassNotFoundException {
        // Copies the list by writing it to an in-memory byte array and reading it back, so the
        // result shares no element objects with src. The list and every element must be
        // Serializable, otherwise writeObject throws NotSerializableException.
        ByteArrayOutputStream byteOut = new ByteArrayOutputStream();
        ObjectOutputStream out = new ObjectOutputStream(byteOut);
        out.writeObject(src);
        // 依然是一个对象流的操作
        ByteArrayInputStream byteIn = new ByteArrayInputStream(
                byteOut.toByteArray());
        ObjectInputStream in = new ObjectInputStream(byteIn);
        List dest = (List) in.readObject();
        return dest;
    }

    /**
     * Opens the image pager at the given index; position is expected to be a valid index into
     * path.
     */
    public static void enlargeImages(Context context, String[] path, int position) {
        Intent intent = new Intent(context, ImagePagerActivity.class);
        intent.putExtra("image_urls", path);
        intent.putExtra("image_index", position);
        context.startActivity(intent);
    }

    /**
     * 重新登入，显示登入窗口
     * @param context
     */
    public static void ReLogin(Context context){
        // The login screen is started before the current screens close. The stored adminid is
        // removed, the context is finished when it is an Activity, and then each MainActivity
        // tracked in MyApp.activities is finished as well.
        Intent intent = new Intent(context,LoginActivity.class);
        context.startActivity(intent);
        SharePreUtils.remove(context, "adminid");
        if(context instanceof Activity){
            ((Activity) context).finish();
        }
        for (Activity activit: MyApp.activities) {
            if(activit instanceof MainActivity){
                activit.finish();
            }
        }
    }

    //控制照片显示尺寸 并记得回收变量 释放内存空间
    public static void setPhoto(List<String> pathlist,PhotoGrideViewAdapter adapter){
        // Reads the fixed camera output file written by showPicturePicker and passes it to
        // ImageFactory.comp; the source bitmap is recycled only after comp has returned, because
        // recycling it first would leave comp reading a released bitmap.
        Bitmap bitma = BitmapFactory.decodeFile(Environment.getExternalStorageDirectory() + "/image.jpg");//原本的
        Bitmap newBitmap=    ImageFactory.comp(bitma);

        if (bitma!=null) {
            bitma.recycle();
        }
        // The file name combines the stored schoolCode, adminid and the current time in
        // milliseconds, for example schoolCode S1, adminid 7 and time 1000 give "/S1_7_1000"; the
        // millisecond part keeps successive photos from reusing one name.
        String name = "/"+ SharePreUtils.read(MyApp.getInstance(), "schoolCode")+"_"+SharePreUtils.read(MyApp.getInstance(), "adminid")+"_"+String.valueOf(System.currentTimeMillis());
        ImageTools.savePhotoToSDCard(newBitmap, getInnerSDCardPath(), name);
        // Index 0 puts the newest photo first; the path appends the .png suffix to the same name
        // that was handed to the saver.
        pathlist.add(0, getInnerSDCardPath() + "/" + name+".png");
        if (newBitmap!=null) {
            newBitmap.recycle();  //回收变量所占的空间 清除mark标志 否则有时会爆掉<这里建议还是每次都这么弄>
        }
        // The adapter receives the updated list and is then told to redraw.
        adapter.setList(pathlist);
        adapter.notifyDataSetChanged();
    }

    /*jpg*/
    public static void setJPGPhoto(List<String> pathlist,RepairPhotoAdapter adapter){
        // Same steps as setPhoto, but saving through the JPG variant and recording a .jpg path for
        // a RepairPhotoAdapter.
        Bitmap bitma = BitmapFactory.decodeFile(Environment.getExternalStorageDirectory() + "/image.jpg");//原本的
        Bitmap newBitmap=    ImageFactory.comp(bitma);

        if (bitma!=null) {
            bitma.recycle();
        }
        String name = "/"+ SharePreUtils.read(MyApp.getInstance(), "schoolCode")+"_"+SharePreUtils.read(MyApp.getInstance(), "adminid")+"_"+String.valueOf(System.currentTimeMillis());
        ImageTools.saveJPGPhotoToSDCard(newBitmap, getInnerSDCardPath(), name);
        pathlist.add(0, getInnerSDCardPath() + "/" + name+".jpg");
        if (newBitmap!=null) {
            newBitmap.recycle();  //回收变量所占的空间 清除mark标志 否则有时会爆掉<这里建议还是每次都这么弄>
        }
        adapter.setList(pathlist);
        adapter.notifyDataSetChanged();
    }

    /**
     * 得到存放图片的目录 HQBpic，不存在时创建
     */
    public static String getInnerSDCardPath(){
        // Folder HQBpic under external storage; it is created when missing, the result of mkdirs
        // is not checked, and the path is returned in either case.
        File file = new File(Environment.getExternalStorageDirectory().getAbsolutePath()
                + "/HQBpic");
        if (!file.exists()){
            file.mkdirs();
        }
        return file.getPath();
    }

    /**
     * Maps a function label to the screen it opens. type is sent as the "type" extra and also used
     * as the request code, so onActivityResult can tell the screens apart; labels that set no type
     * keep 1. For example "晚归" opens VisitRejisterActivity with type 3 and request code 3. A label
     * not listed leaves intent null and shows a toast instead. mContext must be a BaseActivity,
     * otherwise the cast throws ClassCastException, and a null function throws
     * NullPointerException in the switch.
     */
    public static void funClick(Context mContext,String function) {
        Intent intent = null;
        int type = 1;
        switch (function) {
            case "访客登记":
                intent = new Intent(mContext, VisitActivity.class);
                break;
            case "借钥匙":
                intent = new Intent(mContext, BorrowKeyActivity.class);
                break;
            case "大宗物品出入登记":
                intent = new Intent(mContext, VisitRejisterActivity.class);
                type = 2;
                break;
            case "晚归":
                intent = new Intent(mContext, VisitRejisterActivity.class);
                type = 3;
                break;
            case "晚出":
                intent = new Intent(mContext, VisitRejisterActivity.class);
                type = 4;
                break;
            case "宿舍考评":
                intent = new Intent(mContext, GradetypeActivity.class);
                intent.putExtra("comfrom", "Grade");
                break;
            case "考评记录":
                intent = new Intent(mContext, GradetypeActivity.class);
                intent.putExtra("comfrom", "Record");
                break;
            case "寝室考评":
                intent = new Intent(mContext, SDGradetypeActivity.class);
                intent.putExtra("comfrom", "Grade");
                break;
            case "寝室检查":
                intent = new Intent(mContext, RoomCheckActivity.class);
                break;
            case "宿舍检查":
                intent = new Intent(mContext, KDGradetypeActivity.class);
                break;
            case "假期留宿名单":
                intent = new Intent(mContext, BackLateRecordActivity.class);
                type = 8;
                break;
            case "宿舍花名册":
                intent = new Intent(mContext, RoomActivity.class);
                type = 6;
                break;
            case "人员变动记录":
                intent = new Intent(mContext, StuChangeRecordActivity.class);
                type = 7;
                break;
            case "异常出入登记":
                intent = new Intent(mContext, VisitRejisterActivity.class);
                type = 9;
                break;
            case "违章物品管理":
                intent = new Intent(mContext, VisitRejisterActivity.class);
                type = 10;
                break;
            case "报到登记":
                intent = new Intent(mContext, KDLogin.class);
                break;
            case "报到记录":
                intent = new Intent(mContext, SDRegistrationRecordActivity.class);
                break;
            case "报修系统":
                intent = new Intent(mContext, RepairSystemActivity.class);
                break;
        }
        if(intent!=null) {
            intent.putExtra("type", type);
            ((BaseActivity) mContext).startActivityForResult(intent, type);
        }else {
            Toast.makeText(mContext,"该功能正在开发中，敬请期待",Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Returns defauInt when the extra is missing.
     */
    public int getIntentInt(String name,int defauInt){return intent.getIntExtra(name,defauInt);}

    /**
     * Color.parseColor accepts forms such as "#RRGGBB" and throws IllegalArgumentException for
     * text it cannot parse.
     */
    public int getColor(String color){
        return Color.parseColor(color);
    }

    /**
     * Uses the long duration despite the short name of the static variant below.
     */
    public void showToast(String toast) {
       Toast.makeText(activity, toast, Toast.LENGTH_LONG).show();
    }

    /**
     * 判断应用是否已退到后台
     */
    public static boolean isApplicationBroughtToBackground(final Context context) {
        ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        List<ActivityManager.RunningTaskInfo> tasks = am.getRunningTasks(1);
        if (!tasks.isEmpty()) {
            ComponentName topActivity = tasks.get(0).topActivity;
            if (!topActivity.getPackageName().equals(context.getPackageName())) {
                return true;
            }
        }
        return false;
    }

    /**
     * Shared by every showShortToast call, so at most one toast is tracked across the app.
     */
    private static Toast mToast;
    /**
     * A Handler created without a Looper argument binds to the Looper of the thread that first
     * initializes this class.
     */
    private static Handler mHandler = new Handler();
    /**
     * Cancels the shared toast and clears it, so the next showShortToast call builds a new one.
     */
    private static Runnable r = new Runnable()
    {
        public void run()
        {
            if (null != mToast) {
                mToast.cancel();
                mToast = null;
            }
        }
    };

    /**
     * When no toast is held, a new Toast is built around a black, padded TextView, shown for the
     * long duration near the bottom with a 150 pixel offset. When one is already held, r is queued
     * on mHandler and show() is called on the held toast; the TextView built here is attached only
     * in the new-toast branch, and once r has run the next call starts fresh.
     */
    public static void showShortToast(Context mContext, String text) {
        TextView tv = new TextView(mContext);
        tv.setText(text);
        tv.setBackgroundColor(Color.BLACK);
        tv.setPadding(10, 10, 10, 10);
        if (mToast != null) {
            //剔除上一次消息
            mHandler.postDelayed(r, 0);
        } else {
            mToast = new Toast(mContext);
            //设置Toast时间
            mToast.setDuration(Toast.LENGTH_LONG);
            //设置Toast显示位置
            mToast.setGravity(Gravity.BOTTOM, 0, 150);
            //设置Toast内容
            mToast.setView(tv);
        }
        //显示消息
        mToast.show();
    }

    /**
     * 获取toast的布局
     */
    private LinearLayout getLinearLayout() {
        // Inflated on first use without a parent and cached for this instance.
        if (linearLayout == null) {
            linearLayout = (LinearLayout) activity.getLayoutInflater().inflate(R.layout.layout_toast, null);
        }
        return linearLayout;
    }

    /**
     * Two-button variant; okLis and cancelLis go to DialogUtils.getConfirmDialog.
     */
    public void showAlerDialog(String title, String message, DialogInterface.OnClickListener okLis, DialogInterface.OnClickListener cancelLis) {
        if (alertDialog != null) {
            alertDialog.dismiss();
            alertDialog = null;
        }
        alertDialog = DialogUtils.getConfirmDialog(activity, title, message, okLis, cancelLis);
    }

    /**
     * One-button variant using DialogUtils.getDefaultDialog.
     */
    public void showAlerDialog(String title, String message, DialogInterface.OnClickListener okLis) {
        if (alertDialog != null) {
            alertDialog.dismiss();
            alertDialog = null;
        }
        alertDialog = DialogUtils.getDefaultDialog(activity, title, message, okLis);
    }

    /**
     * overridePendingTransition must follow startActivity or finish directly for the animation to
     * apply; the left-in pair is used for forward navigation.
     */
    public void start_Activity(Intent intent) {
        activity.startActivity(intent);
        activity.overridePendingTransition(R.anim.push_left_in,R.anim.push_left_out);
    }

    public void start_ActivityForResult(Intent intent,int requestCode) {
        activity.startActivityForResult(intent,requestCode);
        activity.overridePendingTransition(R.anim.push_left_in,R.anim.push_left_out);
    }

    /**
     * Uses the right-in pair, the same as finishActivity, so the new screen enters the way a
     * closing screen usually does.
     */
    public void start_ActivityRightInForResult(Intent intent,int requestCode) {
        activity.startActivityForResult(intent,requestCode);
        activity.overridePendingTransition(R.anim.push_right_in,R.anim.push_right_out);
    }

    /**
     * Closing uses the right-in pair, the reverse of start_Activity.
     */
    public void finishActivity() {
        activity.finish();
        activity.overridePendingTransition(R.anim.push_right_in,R.anim.push_right_out);
    }

    public void finishActivityLeftIn() {
        activity.finish();
        activity.overridePendingTransition(R.anim.push_left_in,R.anim.push_left_out);
    }


    /**
     * A new SimpleDateFormat is built per call because that class is not thread-safe; the pattern
     * gives 24-hour time with seconds.
     */
    public String getDate() {
        SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");//设置日期格式
        return df.format(new Date());
    }

    /**
     * 显示对话框
     */
    public void refreshView(String msg,Runnable runnable) {
        // Shows a spinner that an outside tap cannot dismiss, then runs runnable on a new
        // background thread. The runnable is expected to end by calling colseProgressDialog. Each
        // call replaces progressDialog, so only the most recent dialog can be closed through this
        // object.
        progressDialog = new ProgressDialog(activity);
        progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);// 设置进度条的形式为圆形转动的进度条
        progressDialog.setMessage(msg);// 设置提示信息
        progressDialog.setCanceledOnTouchOutside(false);// 点击提示框以外的区域无法让提示框消失
        progressDialog.show();// 显示提示框
        dataThread = new Thread(runnable);
        dataThread.start();
    }

    public void colseProgressDialog(){
        // Both checks are needed: the dialog may never have been created, or may already be gone.
        if ((progressDialog != null && progressDialog.isShowing())) {// 如果提示框存在并且是显示的状态
            progressDialog.dismiss();// 让提示框消失
        }
    }

    public String getIntentString(String name,String defaultString){
        String string = intent.getStringExtra(name);
        // An empty string counts as missing, so both a missing extra and "" give defaultString.
        return !TextUtils.isEmpty(string)?string:defaultString;
    }

    public void  breakApp(){
        // Uses the app's own AlertDialog widget, not the platform one; only the positive button
        // exits, through MyApp.exipApp.
        new com.evtato.hqb.widget.dialog.AlertDialog(activity).builder()
                .setContent("是否要退出程序？")
                .setNegativeButton("否，我点错了", new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {

                    }
                })
                .setPositiveButton("是的", new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        MyApp.exipApp();
                    }
                }).show();
    }

    /**
     * 动画效果
     * @param view
     * @return void
     */
    public  void startAnimation(View view) {
        // Shakes horizontally from -10 to +10 pixels; repeat count 3 plays the motion 4 times at
        // 120 ms each, about 480 ms in total.
        myAnimation_Translate = new TranslateAnimation(-10, 10, 0, 0);
        myAnimation_Translate.setRepeatCount(3);// 设置循环

        myAnimation_Translate.setInterpolator(new AccelerateInterpolator());
        myAnimation_Translate.setDuration(120);

        view.setAnimation(myAnimation_Translate);
        view.startAnimation(myAnimation_Translate);


    }

    /**
     * 垂直方向的动画效果
     *
     * @param view
     * @return void
     */
    public  void startVerticalAnimation(View view) {
        // Moves up by 10 pixels; repeat count 1 plays it twice at 10 ms each.
        myAnimation_Translate = new TranslateAnimation(0, 0, 0, -10);
        myAnimation_Translate.setRepeatCount(1);// 设置循环

        myAnimation_Translate.setInterpolator(new AccelerateInterpolator());
        myAnimation_Translate.setDuration(10);

        view.setAnimation(myAnimation_Translate);
        view.startAnimation(myAnimation_Translate);

    }
    public void setBasIn(BaseAnimatorSet bas_in){
        this.mBasIn = bas_in;
    }
    public void setBasOut(BaseAnimatorSet bas_out){
        this.mBasOut = bas_out;
    }

    /**
     * A null or non-String object gives an empty string rather than null.
     */
    public String getStringFromObject(Object object) {
        if (object instanceof String)
            return (String) object;
        return "";
    }

    /**
     * Returns an empty string when the map or key is null, the key is absent, or its value is not
     * a String.
     */
    public String getStringFromMap(Map map, String key) {
        if (map != null && key != null && map.get(key) instanceof String)
            return (String) map.get(key);
        return "";
    }

    //判断服务是否运行
    public static boolean isServiceRunning(Context mContext, String serviceName) {
        // Checks at most 40 running services; serviceName must be the fully qualified class name,
        // since it is compared with getClassName.
        boolean isRunning = false;
        ActivityManager activityManager = (ActivityManager) mContext
                .getSystemService(Context.ACTIVITY_SERVICE);
        List<ActivityManager.RunningServiceInfo> myList = activityManager
                .getRunningServices(40);
        // An empty list means no matching service, so the loop is skipped.
        if (myList.size() <= 0) {
            return false;
        }
        for (int i = 0; i < myList.size(); i++) {
            String mName = myList.get(i).service.getClassName().toString();
            if (mName.equals(serviceName)) {
                isRunning = true;
                break;
            }
        }
        return isRunning;
    }
    //按小到大顺序排列功能
    public static String[] getFunctionAsc(String[] fun){
        // Bubble sort in place by numeric value, so the array passed in is reordered and also
        // returned. For example {"10","2","3"} becomes {"2","3","10"}, while a plain text sort
        // would put "10" first. A value that isn't an integer throws NumberFormatException; arrays
        // of length 0 or 1 are returned unchanged.
        for (int j = 0; j < fun.length-1; j++) {
            for (int i = 0; i <fun.length-1-j; i++) {
                if(Integer.valueOf(fun[i])>Integer.valueOf(fun[i+1])){
                    String mid = fun[i];
                    fun[i] = fun[i+1];
                    fun[i+1] = mid;
                }
            }
        }
            return fun;
    }

    /**
     * 按登记设置判断电话号码是否合格
     * @param type 登记类型
     * @param phone 电话号码
     * @return
     */
    public static boolean isOkPhone(int type,String phone){

        // The stored settings are parsed on each call; the list index corresponds to the remapped
        // type below.
        List<Map<String, String>> setlist=JsonUtils.parseRegisterSetup(SharePreUtils.read(MyApp.getInstance(), "RegisterSetup"));

        // Translates the registration type into a settings index: 2 and 5 swap, 3 and 4 swap, 10
        // becomes 6, and other types are used as they are. For example type 3 reads entry 4.
        switch (type) {
            case 2:
                type=5;
                break;
            case 3:
                type=4;
                break;
            case 4:
                type=3;
                break;
            case 5:
                type=2;
                break;
            case 10:
                type=6;
                break;
        }
        // Type 9 ignores the settings and always requires a valid mobile number.
        if (type==9) {
            return StringUtils.checkMobile(phone);
        }
        if(type<setlist.size()){
            // When the entry's isuse is "1" the phone must pass checkMobile; otherwise, or when
            // the index is past the list, an empty phone is accepted and a non-empty one must
            // still be valid. A negative type would make get throw IndexOutOfBoundsException.
            if(setlist.get(type).get("isuse")!=null&&"1".equals( setlist.get(type).get("isuse"))){//是否显示
                return StringUtils.checkMobile( phone);
            }else{
                if (TextUtils.isEmpty(phone)) {
                    return true;
                }else {
                    return StringUtils.checkMobile(phone);
                }

            }
        }else {
            if (TextUtils.isEmpty(phone)) {
                return true;
            }else {
                return StringUtils.checkMobile(phone);
            }
        }
    }

    public static void showPicturePicker(Context context){
        // The camera writes to image.jpg on external storage, the same file setPhoto and
        // setJPGPhoto read; the result arrives with request code 34, and context must be a
        // BaseActivity.
        Intent openCameraIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        String fileName = "image.jpg";
        Uri imageUri = Uri.fromFile(new File(Environment.getExternalStorageDirectory(), fileName));
        openCameraIntent.putExtra(MediaStore.EXTRA_OUTPUT, imageUri);
        ((BaseActivity)context).startActivityForResult(openCameraIntent, 34);
    }
    /**
     * Same as the previous overload, with the request code chosen by the caller.
     */
    public static void showPicturePicker(Context context,int RequestCode){
        Intent openCameraIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        String fileName = "image.jpg";
        Uri imageUri = Uri.fromFile(new File(Environment.getExternalStorageDirectory(), fileName));
        openCameraIntent.putExtra(MediaStore.EXTRA_OUTPUT, imageUri);
        ((BaseActivity)context).startActivityForResult(openCameraIntent, RequestCode);
    }
    public static void photoItemClick(List<String> pathlist, int position, PhotoGrideViewAdapter photoadapter, Context context){
        // A position equal to the list size is the trailing add cell after the photos, so it opens
        // the camera; other positions open the pager on a copy of the list with SOURCE set to
        // SDCARD.
        if (pathlist.size()==position) {  //点击的是末尾的添加项，直接拍照添加
            photoadapter.setTakepic(true);
            photoadapter.notifyDataSetChanged();
            showPicturePicker(context);
        } else {
            Intent intent = new Intent(context, ImagePagerActivity.class);
            String[] path = new String[pathlist.size()];
            for (int i = 0; i < pathlist.size(); i++) {
                path[i] = pathlist.get(i);
            }
            intent.putExtra("image_urls",path);
            intent.putExtra("image_index", position);//注意position.
            intent.putExtra("SOURCE", "SDCARD");
            context.startActivity(intent);//查看大图
        }
    }
    public static void photoItemClick(List<String> pathlist, int position, PhotoGrideViewAdapter photoadapter, Context context, int RequestCode){
        // Same as the previous overload, passing RequestCode on to the camera request.
        if (pathlist.size()==position) {  //点击的是末尾的添加项，直接拍照添加
            photoadapter.setTakepic(true);
            photoadapter.notifyDataSetChanged();
            showPicturePicker(context,RequestCode);
        } else {
            Intent intent = new Intent(context, ImagePagerActivity.class);
            String[] path = new String[pathlist.size()];
            for (int i = 0; i < pathlist.size(); i++) {
                path[i] = pathlist.get(i);
            }
            intent.putExtra("image_urls",path);
            intent.putExtra("image_index", position);//注意position.
            intent.putExtra("SOURCE", "SDCARD");
            context.startActivity(intent);//查看大图
        }
    }

}
