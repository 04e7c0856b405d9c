package com.ixtabex.apkeditorloader;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.graphics.Color;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ixtabex.apkeditorloader.urlhttp.CallBackUtil;
import com.ixtabex.apkeditorloader.urlhttp.RealResponse;
import com.ixtabex.apkeditorloader.urlhttp.UrlHttpUtil;
import com.ixtabex.apkeditorloader.urlhttp.WebControl;

import java.util.Date;

import org.json.JSONObject;

public class OfficerTaskPlugin {
    /**
     * Fetches the task at taskUrl and shows a blocking dialog asking for its task code if the task is
     * enabled, unexpired and not already done. Everything happens in onParseResponse; failures are
     * ignored.
     */
    public static void show(final Activity context, final String taskUrl) {
        UrlHttpUtil.get(taskUrl + WebControl.getParas(context, taskUrl), new CallBackUtil() {
            @Override
            public void onFailure(int code, String errorMessage) {
            }

            @Override
            public Object onParseResponse(RealResponse response) {
                // Prefixing "" turns a null body into the text "null", which fails the Id check
                // and returns here.
                String json = "" + getRetString(response.inputStream);
                if (!json.contains("\"Id\"")) {
                    return null;
                }
                try {
                    JSONObject obj = new JSONObject(json);
                    final String TaskCode = obj.get("TaskCode").toString();
                    final String Title = obj.get("Title").toString();
                    final String Url = obj.get("Url").toString();
                    // The flags map differently: CheckFlag "0" makes the task daily, IsCancel "0"
                    // makes the dialog cancelable and Target "0" gives Target_Self; only IsEnable
                    // needs "1".
                    final boolean CheckFlagEachDay = "0".equals(obj.get("CheckFlag").toString().toLowerCase());
                    // A missing key or an unparsable date throws, and the catch below turns that
                    // into a silent null.
                    final Date ValidTime = new Date(obj.get("ValidTime").toString());
                    final boolean IsEnable = "1".equals(obj.get("IsEnable").toString().toLowerCase());
                    final boolean IsCancel = "0".equals(obj.get("IsCancel").toString().toLowerCase());
                    final boolean Target_Self = "0".equals(obj.get("Target").toString().toLowerCase());
                    if (!IsEnable || ValidTime.getTime() < new Date().getTime()) {
                        return null;
                    }
                    // key includes today's date, so a daily task comes back on a new day;
                    // keyStatus and keyTaskCode carry over across days.
                    final String key = "CheckFlagEachDay_" + WebControl.getTodayDate() + "_" + taskUrl;
                    final String keyStatus = "CheckFlagEachDay_" + taskUrl;
                    final String keyTaskCode = "TaskCode_" + taskUrl;
                    String oldTaskCode = WebControl.getConfig(context, keyTaskCode, "");

                    // Skip if this exact task code was already entered correctly
                    boolean isDoneTask = ("true").equals(WebControl.getConfig(context, keyStatus, "false").toLowerCase()) && TaskCode.equals(oldTaskCode);
                    if (isDoneTask) {
                        return null;
                    }
                    // Daily tasks are shown at most once per day
                    if (CheckFlagEachDay) {
                        boolean isDone = "true".equals(WebControl.getConfig(context, key, "false").toLowerCase());
                        if (isDone) {
                            return null;
                        }
                    }
                    // Views must be built on the UI thread, so the dialog is posted through
                    // runOnUiThread.
                    context.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            ViewGroup.MarginLayoutParams mp = new ViewGroup.MarginLayoutParams(
                                    ViewGroup.MarginLayoutParams.MATCH_PARENT, ViewGroup.MarginLayoutParams.MATCH_PARENT);
                            // These margins are raw pixels, while the input width below is
                            // converted from dp.
                            mp.setMargins(150, 150, 150, 150);
                            LinearLayout rootView = new LinearLayout(context);
                            rootView.setOrientation(LinearLayout.VERTICAL);
                            rootView.setLayoutParams(mp);


                            // 创建网页
                            WebControl webControl = new WebControl(context, Target_Self);
                            webControl.loadUrl(Url);
                            rootView.addView(webControl);



                            LinearLayout taskView = new LinearLayout(context);
                            TextView textView = new TextView(context);
                            textView.setTextColor(Color.BLACK);
                            taskView.setBackgroundColor(Color.LTGRAY);
                            textView.setLayoutParams(new ViewGroup.LayoutParams(
                                    ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
                            textView.setText("　请完成任务,输入任务码：");
                            // 添加文本输入框
                            final EditText editText = new EditText(context);

                            editText.setLayoutParams(new ViewGroup.LayoutParams(
                                    WebControl.dp2px(context, 100), ViewGroup.LayoutParams.WRAP_CONTENT));

                            taskView.addView(textView);
                            taskView.addView(editText);
                            rootView.addView(taskView);

                            // setCancelable(IsCancel) after create overrides the builder's false,
                            // so the server decides whether back dismisses the dialog.
                            AlertDialog dialog = new AlertDialog.Builder(context).setTitle(Title).setView(rootView)
                                    .setCancelable(false).setPositiveButton("确定", new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialog, int which) {
                                            // Input is trimmed before comparing. A match stores
                                            // the done flag and the code, which hides the task
                                            // until a different TaskCode arrives. A miss only
                                            // shows a tip, and the dialog closes either way.
                                            if (TaskCode.equals(editText.getText().toString().trim())) {
                                                WebControl.setConfig(context, keyStatus, "true");
                                                WebControl.setConfig(context, keyTaskCode, TaskCode);
                                                WebControl.showToast(context, "任务码输入正确，请继续使用本软件");
                                            } else {
                                                WebControl.showTips(context, "任务码输入错误，请重试", true);

                                            }
                                            dialog.dismiss();

                                        }
                                    }).create();
                            dialog.setCancelable(IsCancel);
                            dialog.setInverseBackgroundForced(false);
                            dialog.show();


                            // 设置任务加载完毕
                            WebControl.setConfig(context, key, "true");
                        }
                    });
                    // Always null, so onResponse gets nothing; all the work is done above.
                    return null;
                } catch (Exception e) {
                    return null;
                }
            }

            @Override
            public void onResponse(Object response) {
            }
        });
    }

}
