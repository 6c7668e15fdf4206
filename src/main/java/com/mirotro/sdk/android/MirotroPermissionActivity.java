package com.mirotro.sdk.android;

import android.Manifest;
import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

/**
 * Requests the permissions in needPermissions as soon as it opens, and closes once the user
 * answers.
 */
public class MirotroPermissionActivity extends Activity {

  /**
   * Static and empty by default. The request uses whatever the array holds when this activity is
   * created.
   */
  public static String[] needPermissions = {};
  int mRequestCode = 10086;

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);

    setContentView(R.layout.activity_amoeba_permission);

    getPermission("");
  }

  public void getPermission(String msg) {
    runOnUiThread(() -> {
      MirotroLog.logD("getPermission: 获取权限");


      // Runtime permission requests exist only from API 23. Below that, permissions are granted at
      // install, so nothing is requested and the screen closes.
      if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
      //请求多个权限-------返回多个权限结果
      ActivityCompat.requestPermissions(this, needPermissions, mRequestCode);
      } else {
        finish();
      }
    });
  }

  @Override
  public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
    // Closes whatever the request code or grant results are, so the outcome is only logged, never
    // acted on.
    super.onRequestPermissionsResult(requestCode, permissions, grantResults);
    MirotroLog.logD("getPermission: 获取权限回调 :" + requestCode);
    MirotroLog.logD("getPermission: 获取权限回调 :" + permissions);
    MirotroLog.logD("getPermission: 获取权限回调 :" + grantResults);
    finish();
  }

  //查看是否缺该权限
  public void check_WRITE_EXTERNAL_STORAGE() {
    // If denied and no rationale should be shown (a first request, or "don't ask again"), it
    // offers the app's settings page. Otherwise it asks directly.
    if (ContextCompat.checkSelfPermission(MirotroPermissionActivity.this,Manifest.permission.WRITE_EXTERNAL_STORAGE)
            == PackageManager.PERMISSION_DENIED) {
      //  Cuenta que no tiene el permiso y no puede ser solicitado nuevamente.
      if (!ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
        //  Muestra un dialogo con el usuario y enlaza los permisos de la aplicación
        AlertDialog dialog = new AlertDialog.Builder(this)
                .setTitle("权限设置")
                .setMessage("应用缺乏必要的文件读写权限，是否前往手动授予该权限？")
                .setPositiveButton("前往", new DialogInterface.OnClickListener() {
                  @Override
                  public void onClick(DialogInterface dialog, int which) {
                    Intent intent = new Intent();
                    intent.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                    // A "package:" URI with this app's name opens its details page in system
                    // settings.
                    Uri uri = Uri.fromParts("package", getPackageName(), null);
                    intent.setData(uri);
                    startActivity(intent);
                  }
                })
                .setNegativeButton("取消", new DialogInterface.OnClickListener() {
                  @Override
                  public void onClick(DialogInterface dialog, int which) {
                    //  Al cancelar se solicita el permiso y se cierra la pantalla.
                    request_WRITE_EXTERNAL_STORAGE();
                    // The request is made once more before the screen closes.
                    finish();
                  }
                }).create();
        dialog.show();
      } else {
        //   No tenemos permiso para realizar la operación, lo solicitamos.
        request_WRITE_EXTERNAL_STORAGE();
      }
    }
  }
  public void request_WRITE_EXTERNAL_STORAGE() {
    // Uses request code 1001, not mRequestCode. onRequestPermissionsResult treats both codes the
    // same.
    ActivityCompat.requestPermissions(
            MirotroPermissionActivity.this, new String[] {Manifest.permission.WRITE_EXTERNAL_STORAGE}, 1001);
  }
}
