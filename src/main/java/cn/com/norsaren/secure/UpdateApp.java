/*
 * Checks whether a newer build of a fixed package is published and, if so, offers it in a dialog.
 * update reads the installed versionCode, getVersion posts the package id to a query endpoint
 * through AppHelper and compares the returned version, and ShowDialog opens the returned link when
 * the user confirms. Failures in update or getVersion are caught and printed rather than thrown.
 */
package cn.com.norsaren.secure;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;

import cn.com.norsaren.secure.utils.AppHelper;

import com.alibaba.fastjson.JSONObject;

import java.util.ArrayList;
import java.util.List;

import net.elvilin.url2sql.utils.PostParam;

public class UpdateApp {


    //版本更新控制

    private String packageName="cn.com.norsaren.tczhrs";

    private static final String DOWNLOAD_NAME = "channelWe.apk";
    //是否为更新
    boolean isUpdate = false;
    private String md = "";

    public void update(Context context){
        try {
            // The version looked up belongs to the hard-coded packageName, not necessarily the
            // calling app. If that package is not installed, the lookup throws and the exception
            // is caught below.
            PackageInfo packageInfo = context.getPackageManager()
                    .getPackageInfo(packageName,
                            PackageManager.GET_CONFIGURATIONS);
            //版本号
            int versionCode = packageInfo.versionCode;
            if (versionCode != 0) {
                getVersion(versionCode,context);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void getVersion(final int lVersionCode, final Context context) {
        try {
            //查询版本更新信息
            List<PostParam> list = new ArrayList<>();
            JSONObject p = new JSONObject();
            p.put("id", packageName);
            list.add(new PostParam("params", "string", p.toJSONString()));
            JSONObject o = AppHelper.send("appupdate/query/queryVersionVs.json", list);
            System.out.println("vision" + o);
            // Any code other than the string "0" ends the check without a dialog.
            if (!"0".equals(o.getString("code")))
                return;
            JSONObject jsonObject = o.getJSONObject("result");
            String version = jsonObject.getString("version");
            String content = jsonObject.getString("content");
            String uri = jsonObject.getString("uri");
            //服务器版本
            int  serverVersion=(int)Double.parseDouble(version);
            //服务器版本号大于客户端版本号时弹出更新对话框
            if (serverVersion != lVersionCode && lVersionCode < serverVersion) {
                // The version string is parsed as a double and truncated, so "12.9" becomes 12.
                // With an installed code of 11 the dialog appears, while a code of 12 or higher
                // shows nothing.
                ShowDialog(content,uri,context);
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void ShowDialog(String Message, final String url, final Context context) {

        new AlertDialog.Builder(context)
                .setTitle("版本更新")
                .setMessage(Message)
                .setPositiveButton("更新", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // When the user confirms, the server-supplied uri is opened with
                        // ACTION_VIEW. The dialog has no other button.
                        context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
                    }

                })
                .show();
    }

}
