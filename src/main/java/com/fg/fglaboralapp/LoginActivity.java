/*
 * Logs a user in against a remote Retrofit login endpoint, and falls back to credentials cached in
 * shared preferences when the call fails or returns no body. A successful response is accepted
 * only if its version matches the installed one. It then fills the nombre and matricula fields and
 * saves them, and continuarLogin checks the fine location permission before opening MainActivity.
 * onRequestPermissionsResult finishes that same hand-off once the user answers the request with
 * code 100. When the typed password equals the username, a dialog collects a new password, and the
 * session continues only after an update call succeeds. The shared ProgressDialog field is created
 * on each valid tap and dismissed by whichever branch ends the attempt.
 */
package com.fg.fglaboralapp;

import android.Manifest;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.ActivityCompat;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.text.InputType;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.fg.fglaboralapp.pojo.LoginRequest;
import com.fg.fglaboralapp.pojo.LoginResponse;
import com.fg.fglaboralapp.pojo.UpdatePasswordRequest;
import com.fg.fglaboralapp.pojo.UpdatePasswordResponse;
import com.fg.fglaboralapp.utils.APIClient;
import com.fg.fglaboralapp.utils.ManageSharedPreferences;
import com.fg.fglaboralapp.utils.UserConnectivity;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.location.FusedLocationProviderClient;
import com.google.android.gms.location.LocationServices;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class LoginActivity extends AppCompatActivity implements GoogleApiClient.ConnectionCallbacks, GoogleApiClient.OnConnectionFailedListener{

    /**
     * Sent as the first argument of both LoginRequest and UpdatePasswordRequest.
     */
    private static final String TOKEN_API = "YOUR_API_TOKEN";

    private boolean hasInternet;
    private EditText edtUsuario, edtPassword;
    private OnActionListener onActionListener;

    private CheckBox cbRecordar;
    private Button btnIngresar;
    private TextView version;
    private APIInterface apiInterface;
    /**
     * usuarioSP and passwordSP are read from preferences once, in onCreate. loginOffline compares
     * the typed fields against these values, so credentials saved later in the same session are
     * not used for offline checks until the activity is created again.
     */
    private String usuarioSP;
    private String passwordSP;

    /**
     * These start as the cached values and are overwritten by a successful server response.
     * continuarLogin treats either one being null as wrong credentials, and both it and
     * onRequestPermissionsResult pass them to MainActivity.
     */
    private String nombre;
    private String matricula;

    private GoogleApiClient mGoogleApiClient;

    private FusedLocationProviderClient mFusedLocationClient;

    /**
     * This field is created only by a valid button tap. continuarLogin and loginOffline call
     * isShowing() on it, so they must run after a tap has assigned it.
     */
    private ProgressDialog dialog;

    private String foto;

    /**
     * Installed version from UserConnectivity. It is shown in the version label and compared
     * against getVersionPs() from the login response.
     */
    private String versionSP;


    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);

        hasInternet = false;

        edtUsuario = findViewById(R.id.usuario);
        edtPassword = findViewById(R.id.password);
        cbRecordar = findViewById(R.id.recordar);
        btnIngresar = findViewById(R.id.btnIngresar);

        version = findViewById(R.id.versionAp);
        versionSP = UserConnectivity.getAppVersion(this);

        version.setText(versionSP);

        // A single Retrofit service instance; both the loginUsuario and update calls go through
        // it.
        apiInterface = APIClient.getClient().create(APIInterface.class);

        usuarioSP = ManageSharedPreferences.getUser(this);
        passwordSP = ManageSharedPreferences.getPassword(this);
        nombre = ManageSharedPreferences.getNombre(this);
        matricula = ManageSharedPreferences.getMatricula(this);
        boolean recordar = ManageSharedPreferences.getKeepLogged(this);


        // When none of the four cached values has been saved, the checkbox starts checked, so a
        // first successful login is remembered unless the user unticks it.
        if(usuarioSP == null && passwordSP == null && nombre == null && matricula == null){
            cbRecordar.setChecked(true);
        }


        // The fields are prefilled only when keep-logged was saved as true. Null or empty cached
        // values are skipped, so either field can stay blank on its own.
        if(recordar) {

            if (usuarioSP != null && !usuarioSP.isEmpty())
                edtUsuario.setText(usuarioSP);
            if (passwordSP != null && !passwordSP.isEmpty())
                edtPassword.setText(passwordSP);

            cbRecordar.setChecked(true);
        }

        btnIngresar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // Both fields must be non-empty, and whitespace counts as content: a single space
                // passes. Otherwise only a modal notice appears and no request is sent.
                if(!edtUsuario.getText().toString().isEmpty() && !edtPassword.getText().toString().isEmpty()) {

                    dialog = new ProgressDialog(LoginActivity.this);
                    dialog.setMessage("Autenticando...");
                    dialog.setCancelable(false);
                    dialog.show();

                    // The version sent here comes from ManageSharedPreferences.getVersion. This is
                    // a different source from versionSP, which is the value compared against the
                    // server's answer below.
                    LoginRequest loginRequest = new LoginRequest(TOKEN_API, edtUsuario.getText().toString(), edtPassword.getText().toString(),
                            ManageSharedPreferences.getVersion(LoginActivity.this));

                    Call<LoginResponse> callLogin = apiInterface.loginUsuario(loginRequest);
                    // enqueue runs the request in the background. Retrofit on Android delivers
                    // onResponse and onFailure on the main thread, so the dialog and toast calls
                    // inside them run on the UI thread.
                    callLogin.enqueue(new Callback<LoginResponse>() {
                        @Override
                        public void onResponse(Call<LoginResponse> call, Response<LoginResponse> response) {

                            LoginResponse loginResponse = response.body();



                            // Retrofit leaves body() null for non-2xx HTTP statuses, so such
                            // replies take the same offline fallback as a network failure.
                            if(loginResponse != null){
                                if(loginResponse.isSuccess()){

                                    // The match must be exact: for example "1.4" against "1.4.0"
                                    // falls to the store prompt. getData() and getVersionPs() are
                                    // dereferenced with no null check, so a successful response
                                    // has to carry both.
                                    if(loginResponse.getData().getVersionPs().equals(versionSP)){

                                        nombre = loginResponse.getData().getNombre();
                                        matricula = loginResponse.getData().getMatricula();
                                        foto = loginResponse.getData().getFoto();

                                        // Clave igual al usuario: se pide una clave nueva
                                        if(edtPassword.getText().toString().equals(edtUsuario.getText().toString())) {
                                            AlertDialog.Builder alert = new AlertDialog.Builder(LoginActivity.this);

                                            // The non-cancelable progress dialog is closed before
                                            // the password prompt is shown over the screen.
                                            if (dialog.isShowing())
                                                dialog.dismiss();

                                            alert.setTitle("FyG - Registro");
                                            alert.setMessage("Por favor, ingrese una password.");

                                            final EditText input = new EditText(LoginActivity.this);
                                            input.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
                                            alert.setView(input);

                                            alert.setPositiveButton("Guardar", new DialogInterface.OnClickListener() {
                                                public void onClick(DialogInterface dialog, int whichButton) {

                                                    // Whatever is typed, including an empty string, is
                                                    // sent as is.
                                                    final String newPassword = input.getText().toString();

                                                    // A new local name is needed here because the
                                                    // onClick parameter named dialog hides the
                                                    // activity's dialog field inside this listener.
                                                    final ProgressDialog dialog1 = new ProgressDialog(LoginActivity.this);
                                                    dialog1.setMessage("Actualizando clave...");
                                                    dialog1.setCancelable(false);
                                                    dialog1.show();

                                                    UpdatePasswordRequest updateReq = new UpdatePasswordRequest(TOKEN_API, edtUsuario.getText().toString(), newPassword);
                                                    Call<UpdatePasswordResponse> callUpdate = apiInterface.update(updateReq);

                                                    callUpdate.enqueue(new Callback<UpdatePasswordResponse>() {

                                                        boolean exito = false;

                                                        @Override
                                                        public void onResponse(Call<UpdatePasswordResponse> call, Response<UpdatePasswordResponse> response) {

                                                            if(dialog1.isShowing())
                                                                dialog1.dismiss();

                                                            UpdatePasswordResponse updateResp = response.body();

                                                            if (updateResp != null) {
                                                                if (updateResp.isSuccess()) {

                                                                    // The new password, keep-logged choice and profile
                                                                    // are stored only after the server accepts the
                                                                    // change. continuarLogin then finds dialog already
                                                                    // dismissed and goes straight to the permission
                                                                    // check.
                                                                    ManageSharedPreferences.setUser(LoginActivity.this, edtUsuario.getText().toString(), newPassword);
                                                                    ManageSharedPreferences.setKeepLogged(LoginActivity.this, cbRecordar.isChecked());
                                                                    ManageSharedPreferences.setDatos(LoginActivity.this, nombre, matricula);

                                                                    continuarLogin();

                                                                } else {
                                                                    Toast.makeText(LoginActivity.this, "Hubo un error al actualizar su clave. Por favor, reintente.", Toast.LENGTH_SHORT).show();
                                                                }

                                                            } else {
                                                                Toast.makeText(LoginActivity.this, "Hubo un error al actualizar su clave. Por favor, reintente.", Toast.LENGTH_SHORT).show();
                                                            }
                                                        }

                                                        @Override
                                                        public void onFailure(Call<UpdatePasswordResponse> call, Throwable t) {
                                                            if(dialog1.isShowing())
                                                                dialog1.dismiss();

                                                            Toast.makeText(LoginActivity.this, "Hubo un error al actualizar su clave. Por favor, reintente.", Toast.LENGTH_SHORT).show();
                                                        }
                                                    });
                                                }
                                            });

                                            // Cancelling saves nothing and does not continue, so
                                            // the next attempt with the same credentials asks for
                                            // a new password again.
                                            alert.setNegativeButton("Cancelar", new DialogInterface.OnClickListener() {
                                                public void onClick(DialogInterface dialog, int whichButton) {
                                                    dialog.cancel();
                                                }
                                            });

                                            alert.show();

                                        } else {

                                            // When the stored user equals the typed one, the
                                            // lastGet and lastSync markers are reset to null
                                            // before saving. For a different user they are left as
                                            // they are.
                                            if(ManageSharedPreferences.getUser(LoginActivity.this) != null && ManageSharedPreferences.getUser(LoginActivity.this).equals(edtUsuario.getText().toString())) {
                                                ManageSharedPreferences.setLastGet(LoginActivity.this, null);
                                                ManageSharedPreferences.setLastSync(LoginActivity.this, null);
                                            }

                                            // These values become the reference for loginOffline
                                            // in later sessions. This session's usuarioSP and
                                            // passwordSP snapshot is not refreshed.
                                            ManageSharedPreferences.setUser(LoginActivity.this, edtUsuario.getText().toString(), edtPassword.getText().toString());
                                            ManageSharedPreferences.setKeepLogged(LoginActivity.this, cbRecordar.isChecked());
                                            ManageSharedPreferences.setDatos(LoginActivity.this, nombre, matricula);

                                            continuarLogin();
                                        }
                                    } else {

                                        // Version mismatch: the progress dialog is dismissed and
                                        // the user must choose to open the store listing or close
                                        // the screen.
                                        if (dialog.isShowing())
                                            dialog.dismiss();

                                        final android.app.AlertDialog.Builder builder = new android.app.AlertDialog.Builder(LoginActivity.this);
                                        builder.setMessage("Necesita la nueva versión para continuar.")
                                                .setTitle("Atención");
                                        builder.setPositiveButton("Ir al Playstore",
                                                new DialogInterface.OnClickListener() {
                                                    public void onClick(DialogInterface dialog, int id) {

                                                        // The market scheme URI targets this app's own
                                                        // package listing. finish() then closes the login
                                                        // screen behind it.
                                                        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=com.fg.fglaboralapp"));
                                                        startActivity(intent);
                                                        finish();
                                                    }
                                                });
                                        // Both buttons finish the activity, so a mismatched
                                        // version cannot continue. The builder is not made
                                        // non-cancelable, so the back key closes only the dialog
                                        // and leaves the login screen open.
                                        builder.setNegativeButton("Cancelar",
                                                new DialogInterface.OnClickListener() {
                                                    public void onClick(DialogInterface dialog, int id) {
                                                        finish();
                                                    }
                                                });
                                        builder.show();
                                    }
                                } else {

                                    // success false shows the server's error text and never
                                    // reaches the offline fallback.
                                    Toast.makeText(LoginActivity.this, loginResponse.getError(), Toast.LENGTH_SHORT).show();

                                    if(dialog.isShowing())
                                        dialog.dismiss();
                                }

                            } else {

                                // Passes the snapshot values taken in onCreate, not the live
                                // preference values.
                                loginOffline(usuarioSP, passwordSP);
                            }
                        }

                        @Override
                        public void onFailure(Call<LoginResponse> call, Throwable t) {
                            // Timeouts, missing connectivity and bodies that fail to parse all
                            // arrive here and are treated the same way: a check against cached
                            // credentials.
                            call.cancel();

                            loginOffline(usuarioSP, passwordSP);
                        }
                    });


                } else {

                    new android.app.AlertDialog.Builder(LoginActivity.this)
                            .setMessage("Por favor, complete los campos.")
                            .setCancelable(false)
                            .setPositiveButton("OK", new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialogo, int id) {
                                    dialogo.dismiss();
                                }
                            })
                            .show();
                }
            }
        });



    }

    /**
     * Requires both nombre and matricula to be non-null; otherwise a wrong-credentials alert is
     * shown. With the fine location permission granted, it opens MainActivity immediately.
     * Otherwise it asks for the permission, and the hand-off resumes in
     * onRequestPermissionsResult. This activity is not finished, so back from MainActivity returns
     * here.
     */
    private void continuarLogin() {
        if(nombre != null && matricula != null) {

            if (dialog.isShowing())
                dialog.dismiss();

            if (ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
                // Below API 23 no request is made, so a permission that is not granted leaves the
                // user on this screen with no message.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    // The request code 100 must match the single case handled in
                    // onRequestPermissionsResult.
                    requestPermissions(new String[]{Manifest.permission.ACCESS_FINE_LOCATION}, 100);
                }
            } else {
                Intent intent = new Intent(LoginActivity.this, MainActivity.class);
                intent.putExtra("nombre", nombre);
                intent.putExtra("matricula", matricula);
                intent.putExtra("usuario", edtUsuario.getText().toString());
                startActivity(intent);
            }
        } else {

            if(dialog.isShowing())
                dialog.dismiss();

            new android.app.AlertDialog.Builder(LoginActivity.this)
                    .setMessage("Las credenciales son incorrectas. Intente nuevamente.")
                    .setCancelable(false)
                    .setPositiveButton("OK", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialogo, int id) {
                            dialogo.dismiss();
                        }
                    })
                    .show();
        }
    }

    /**
     * Both cached values must be non-null, or the (-2) alert is shown. The typed user and password
     * must then equal them exactly, including case, or the (-1) alert is shown. For example, a
     * cached user "jperez" does not match a typed "JPerez".
     */
    private void loginOffline(String user, String password) {

        if(user != null && password != null) {

            if (user.equals(edtUsuario.getText().toString()) && password.equals(edtPassword.getText().toString())) {
                if (dialog.isShowing())
                    dialog.dismiss();

                // The extras here are read fresh from preferences rather than from the fields. The
                // user extra equals the typed user, because the check just passed.
                Intent intent = new Intent(LoginActivity.this, MainActivity.class);
                intent.putExtra("usuario", ManageSharedPreferences.getUser(LoginActivity.this));
                intent.putExtra("nombre", ManageSharedPreferences.getNombre(LoginActivity.this));
                intent.putExtra("matricula", ManageSharedPreferences.getMatricula(LoginActivity.this));
                startActivity(intent);

            } else {
                if (dialog.isShowing())
                    dialog.dismiss();

                new android.app.AlertDialog.Builder(LoginActivity.this)
                        .setMessage("Hubo un error en la conexion. Intente nuevamente. (-1)")
                        .setCancelable(false)
                        .setPositiveButton("OK", new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialogo, int id) {
                                dialogo.dismiss();
                            }
                        })
                        .show();
            }
        } else {

            if (dialog.isShowing())
                dialog.dismiss();

            new android.app.AlertDialog.Builder(LoginActivity.this)
                    .setMessage("Hubo un error en la conexion. Intente nuevamente. (-2)")
                    .setCancelable(false)
                    .setPositiveButton("OK", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialogo, int id) {
                            dialogo.dismiss();
                        }
                    })
                    .show();
        }
    }

    /**
     * Required by the ConnectionCallbacks interface. With an empty body, a connection made through
     * buildGoogleApiClient triggers nothing here.
     */
    @Override
    public void onConnected(@Nullable Bundle bundle) {

    }



    /**
     * The empty body means a suspended connection is neither retried nor reported.
     */
    @Override
    public void onConnectionSuspended(int i) {

    }

    /**
     * The empty body means a failed connection leaves the user with no message.
     */
    @Override
    public void onConnectionFailed(@NonNull ConnectionResult connectionResult) {

    }

    /**
     * Builds a client for the LocationServices API and registers this activity for both callback
     * types. connect() returns at once, and the outcome arrives in the three empty callbacks
     * above. synchronized locks on the activity instance.
     */
    protected synchronized void buildGoogleApiClient() {

        mGoogleApiClient = new GoogleApiClient.Builder(this)
                .addConnectionCallbacks(this)
                .addOnConnectionFailedListener(this)
                .addApi(LocationServices.API)
                .build();

        mGoogleApiClient.connect();
    }



    /**
     * Only request code 100 is handled. An empty results array, which means the request was
     * interrupted, counts as a denial.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        switch (requestCode) {
            case 100:
                if (grantResults.length == 0 || grantResults[0] == PackageManager.PERMISSION_DENIED) {
                    // If the user denied and can still be asked, an explanation dialog re-requests
                    // the permission. If they chose not to be asked again, the rationale check is
                    // false and nothing happens, so the user stays on this screen.
                    if (ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.ACCESS_FINE_LOCATION)) {

                        final android.app.AlertDialog.Builder builder = new android.app.AlertDialog.Builder(this);
                        builder.setMessage("Necesita este permiso para continuar.")
                                .setTitle("Permiso requerido");
                        builder.setPositiveButton("OK",
                                new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int id) {

                                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                                            requestPermissions(new String[]{Manifest.permission.ACCESS_FINE_LOCATION}, 100);
                                        }

                                    }
                                });
                        builder.show();

                    }
                } else {
                    // Uses the same extras as continuarLogin, taking nombre and matricula from the
                    // fields set by the server response.
                    Intent intent = new Intent(LoginActivity.this, MainActivity.class);
                    intent.putExtra("nombre", nombre);
                    intent.putExtra("matricula", matricula);
                    intent.putExtra("usuario", edtUsuario.getText().toString());
                    startActivity(intent);
                }
                return;

        }
    }

    /**
     * Reads this package's versionName through PackageManager. The NameNotFoundException is only
     * printed, after which info.versionName is read.
     */
    private String getVersionApp() {

        PackageManager manager = this.getPackageManager();
        PackageInfo info = null;
        try {
            info = manager.getPackageInfo(
                    this.getPackageName(), 0);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }

        return info.versionName;
    }
}
