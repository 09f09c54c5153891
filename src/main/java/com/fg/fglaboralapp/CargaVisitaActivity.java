/*
 * Hosts the screens for recording one visit: it loads the visit from the local SQLite database,
 * picks a first fragment from the visit's state, and then swaps fragments in R.id.containerCarga
 * as those fragments call back through OnCargaListener. Data flows from the fragments into this
 * activity, which writes each save to the database and advances the state: to 2 after
 * onGuardarClicked and to 3 after any onEnviarClicked. Starting a load first asks the server for
 * its time through Retrofit, then stores that time and opens the screen for the chosen outcome.
 * The shared bundle and the visita field are set once in onCreate and reused by every later
 * callback.
 */
package com.fg.fglaboralapp;

import android.Manifest;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.sqlite.SQLiteDatabase;
import android.location.Location;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;

import com.fg.fglaboralapp.controller.SQLiteHelper;
import com.fg.fglaboralapp.models.Visita;
import com.fg.fglaboralapp.pojo.GetDateResponse;
import com.fg.fglaboralapp.utils.APIClient;
import com.fg.fglaboralapp.utils.AppConfig;
import com.fg.fglaboralapp.utils.ManageSharedPreferences;
import com.fg.fglaboralapp.views.VisitasListener;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.location.FusedLocationProviderClient;
import com.google.android.gms.location.LocationServices;
import com.google.android.gms.tasks.OnSuccessListener;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;

import retrofit2.Call;
import retrofit2.Response;

/**
 * Acts as the listener the fragments call, and also as the Google API connection callback, whose
 * three callbacks do nothing here.
 */
public class CargaVisitaActivity extends AppCompatActivity implements OnCargaListener, GoogleApiClient.ConnectionCallbacks, GoogleApiClient.OnConnectionFailedListener
{
    /**
     * Kept from onCreate so traerVisita can read the "visita" extra after onCreate has stored it.
     */
    private Intent intent;
    private Bundle bundle;
    /**
     * Loaded once in onCreate and never reloaded, so its state stays the one read at start even
     * after the save and send paths change it in the database; onBackPressed decides on that
     * value.
     */
    private Visita visita;
    /**
     * Comes from the launching intent's "usuario" extra and is passed to every database write
     * here, while traerVisita looks the visit up with the user from ManageSharedPreferences
     * instead.
     */
    private String usuario;
    /**
     * Both location fields are created anew on each onGetCoordenadas call.
     */
    private FusedLocationProviderClient mFusedLocationClient;
    private GoogleApiClient mGoogleApiClient;
    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_carga);
        intent = getIntent();
        usuario = intent.getStringExtra("usuario");
        // Must run before the bundle and the title below, which both dereference the loaded visit.
        visita = traerVisita();
        bundle = new Bundle();
        // This one bundle is shared by every fragment this activity opens, so anything later added
        // to it, such as "fecha", reaches them all. The key "visita" carries the internal code,
        // while the title uses getCodigo().
        bundle.putInt("visita", visita.getCodigoInterno());
        //region Action bar
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        ActionBar actionbar = getSupportActionBar();
        actionbar.setDisplayHomeAsUpEnabled(true);
        setTitle("Visita #" + visita.getCodigo());
        //endregion
        if(visita.getEstado() == 1)
        {
            VisitasDetalleFragment fragmentVisitasDet = new VisitasDetalleFragment();
            FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
            fragmentVisitasDet.setArguments(bundle);
            ft.replace(R.id.containerCarga, fragmentVisitasDet, "Visita detalle");
            ft.commit();
        }
        else if(visita.getEstado() == 2)
        {
            VisitasSinCieDetFragment fragmentVisitasSinCieDet = new VisitasSinCieDetFragment();
            FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
            fragmentVisitasSinCieDet.setArguments(bundle);
            ft.replace(R.id.containerCarga, fragmentVisitasSinCieDet, "Sin - Visita detalle");
            ft.commit();
        }
        else if(visita.getEstado() == 3)
        {
            VisitasEnvDetFragment fragmentVisitasEnvDet = new VisitasEnvDetFragment();
            FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
            fragmentVisitasEnvDet.setArguments(bundle);
            ft.replace(R.id.containerCarga, fragmentVisitasEnvDet, "Env - Visita detalle");
            ft.commit();
        }
    }
    @Override
    public void onBackPressed()
    {
        if(visita.getEstado() == 1)
        {
            // For state 1 the count tells how far the user went: 0 means only the detail screen, 1
            // means the resolution screen pushed by onIniciarClicked, and 2 or more means an
            // outcome screen from continuarCarga is on top. Only at 1 does leaving ask for
            // confirmation; other counts use the default back handling, which pops one entry or
            // closes the activity.
            int count = getSupportFragmentManager().getBackStackEntryCount();
            switch (count)
            {
                case 1:
                    // Seguro que quiere salir?
                    AlertDialog.Builder dialogo1 = new AlertDialog.Builder(this);
                    dialogo1.setMessage("Si sale perder\u00e1 lo cargado.");
                    // Not cancelable, so the user has to pick one of the two buttons.
                    dialogo1.setCancelable(false);
                    dialogo1.setPositiveButton("Confirmar", new DialogInterface.OnClickListener()
                    {
                        public void onClick(DialogInterface dialogo1, int id)
                        {
                            // Like every database call in this class, this opens its own helper on
                            // "DBFG" with AppConfig.DB_VERSION.
                            SQLiteHelper helper = new SQLiteHelper(CargaVisitaActivity.this, "DBFG", null, AppConfig.DB_VERSION);
                            SQLiteDatabase db = helper.getWritableDatabase();
                            // Resets the visit by its internal code and user, then returns result code
                            // 100 so the caller can tell the visit was reset.
                            helper.borrarDatosVisitas(db, visita.getCodigoInterno(), usuario);
                            Intent intent = new Intent();
                            setResult(100, intent);
                            finish();
                        }
                    });
                    // Cancelling only closes the dialog and leaves the resolution screen in place.
                    dialogo1.setNegativeButton("Cancelar", new DialogInterface.OnClickListener()
                    {
                        public void onClick(DialogInterface dialogo1, int id)
                        {
                            // Quedarse
                        }
                    });
                    dialogo1.show();
                    break;
                default:
                    super.onBackPressed();
                    break;
            }
        }
        else
        {
            if (getFragmentManager().getBackStackEntryCount() > 0)
            {
                getFragmentManager().popBackStack();
            }
            else
            {
                super.onBackPressed();
            }
        }
    }
    /******************************************* Interface methods *****************************************************/
    @Override
    public void onIniciarClicked()
    {
        // Pushes the resolution screen with the shared bundle; as the first back stack entry it is
        // what makes onBackPressed show the reset dialog.
        ResolucionFragment fragmentResolucion = new ResolucionFragment();
        FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
        fragmentResolucion.setArguments(bundle);
        ft.replace(R.id.containerCarga, fragmentResolucion, "Visita detalle");
        ft.addToBackStack(null);
        ft.commit();
    }
    /**
     * Stores the fields from the resolution screen and sets the visit to state 2, which onCreate
     * maps to VisitasSinCieDetFragment the next time the visit is opened.
     */
    @Override
    public void onGuardarClicked(
            int visita,
            String motivo,
            String observaciones,
            String trabaja,
            String volver,
            String citado,
            String enCondiciones,
            String cie,
            int opcion,
            int estado,
            String firma,
            String certificado)
    {
        SQLiteHelper helper = new SQLiteHelper(this, "DBFG", null, AppConfig.DB_VERSION);
        SQLiteDatabase db = helper.getWritableDatabase();
        helper.actualizarDatosVisita(db, visita, motivo, observaciones, trabaja, volver, citado, enCondiciones, cie, firma, usuario, certificado);
        // The state update is a separate call made after the data update, so if it throws, the
        // data are already written while the state is unchanged.
        helper.actualizarEstadoVisita(db, visita, 2, usuario);
    }
    @Override
    public void onComenzarCargaClicked(int codigoVisita, final int opcion)
    {
        APIInterface apiInterface = APIClient.getClient().create(APIInterface.class);
        // The user cannot dismiss this dialog, so the screen stays blocked until one of the two
        // callbacks below closes it.
        final ProgressDialog dialogo1 = new ProgressDialog(this);
        dialogo1.setCancelable(false);
        dialogo1.setMessage("Obteniendo fecha y hora...");
        dialogo1.show();
        // Retrofit's enqueue runs the request off the main thread and, on Android, delivers both
        // callbacks on the main thread, which lets them touch the dialog and the fragments
        // directly.
        Call<GetDateResponse> callGetDate = apiInterface.getDate();
        callGetDate.enqueue(new retrofit2.Callback<GetDateResponse>()
        {
            @Override
            public void onResponse(Call<GetDateResponse> call, Response<GetDateResponse> response)
            {
                // A screen closed while waiting, e.g. by a rotation, has no window left to update.
                if(isDestroyed())
                {
                    return;
                }
                // Checked before dismissing so that a dialog which is no longer showing is left
                // alone.
                if(dialogo1.isShowing())
                {
                    dialogo1.dismiss();
                }
                // A missing body, as with an error status, falls back to the device clock just
                // like the two failure paths, so unless the activity was destroyed the load
                // continues whichever way the request ends.
                if(response.body() != null)
                {
                    String dateString = response.body().getFechaHora();
                    // The server string is read as day/month/year with a 24-hour clock in the
                    // device's default time zone; text in any other shape throws ParseException
                    // and the device time is used instead.
                    SimpleDateFormat sdf = new SimpleDateFormat("dd/MM/yyyy HH:mm:ss");
                    long fechaCarga;
                    try {
                        fechaCarga = sdf.parse(dateString).getTime();
                        continuarCarga(codigoVisita, opcion, fechaCarga);
                    } catch (ParseException e) {
                        e.printStackTrace();
                        continuarCarga(codigoVisita, opcion, Calendar.getInstance().getTime().getTime());
                    }
                }
                else
                {
                    continuarCarga(codigoVisita, opcion, Calendar.getInstance().getTime().getTime());
                }
            }
            @Override
            public void onFailure(Call<GetDateResponse> call, Throwable t)
            {
                if(isDestroyed())
                {
                    return;
                }
                if(dialogo1.isShowing())
                {
                    dialogo1.dismiss();
                }
                // A network failure takes the same fallback, so the outcome screen still opens
                // offline, stamped with the device's time.
                continuarCarga(codigoVisita, opcion, Calendar.getInstance().getTime().getTime());
            }
        });
    }
    /**
     * Shared end of both callbacks: records the chosen time and outcome, then opens the outcome
     * screen. opcion 1 to 4 select EnDomicilioFragment, NoRespondeFragment, AusenteFragment and
     * NoRealizableFragment; any other value still saves the time but opens nothing.
     */
    private void continuarCarga(int codigoVisita, int opcion, long fechaCarga)
    {
        // Written into the shared bundle before the fragment receives it, so the outcome screen
        // can read "fecha"; the value stays there for any later screen given this bundle.
        bundle.putLong("fecha", fechaCarga);
        SQLiteHelper helper = new SQLiteHelper(this, "DBFG", null, AppConfig.DB_VERSION);
        SQLiteDatabase db = helper.getWritableDatabase();
        helper.actualizarFechaVisita(db, codigoVisita, fechaCarga, opcion, usuario);
        // The time may arrive after the screen went to the background, once its state was saved,
        // so the outcome screen is added allowing that state loss.
        switch (opcion)
        {
            case 1:
                EnDomicilioFragment fragmentEnDom = new EnDomicilioFragment();
                FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
                fragmentEnDom.setArguments(bundle);
                ft.replace(R.id.containerCarga, fragmentEnDom, "En domicilio");
                // Pushed on top of the resolution screen, which makes the back stack count 2, so
                // pressing back here pops to the resolution screen without the reset dialog.
                ft.addToBackStack(null);
                ft.commitAllowingStateLoss();
                break;
            case 2:
                NoRespondeFragment fragmentNoResp = new NoRespondeFragment();
                FragmentTransaction ft2 = getSupportFragmentManager().beginTransaction();
                fragmentNoResp.setArguments(bundle);
                ft2.replace(R.id.containerCarga, fragmentNoResp, "No responde");
                ft2.addToBackStack(null);
                ft2.commitAllowingStateLoss();
                break;
            case 3:
                AusenteFragment fragmentAusente = new AusenteFragment();
                FragmentTransaction ft3 = getSupportFragmentManager().beginTransaction();
                fragmentAusente.setArguments(bundle);
                ft3.replace(R.id.containerCarga, fragmentAusente, "Ausente");
                ft3.addToBackStack(null);
                ft3.commitAllowingStateLoss();
                break;
            case 4:
                NoRealizableFragment fragmentNoRealizable = new NoRealizableFragment();
                FragmentTransaction ft4 = getSupportFragmentManager().beginTransaction();
                fragmentNoRealizable.setArguments(bundle);
                ft4.replace(R.id.containerCarga, fragmentNoRealizable, "No realizable");
                ft4.addToBackStack(null);
                ft4.commitAllowingStateLoss();
                break;
        }
    }
    /**
     * The three onEnviarClicked overloads differ only in the fields each outcome screen sends.
     * Each writes them through the matching actualizarDatosVisita overload and then sets state 3,
     * which onCreate later opens as VisitasEnvDetFragment.
     */
    @Override
    public void onEnviarClicked(
            int visita,
            String nombre,
            String parentezco,
            String documento,
            boolean seNiega,
            String breveDesc,
            String foto,
            int opcion,
            String firma,
            String coordenadas)
    {
        SQLiteHelper helper = new SQLiteHelper(this, "DBFG", null, AppConfig.DB_VERSION);
        SQLiteDatabase db = helper.getWritableDatabase();
        helper.actualizarDatosVisita(db, visita, nombre, parentezco, documento, seNiega, breveDesc, foto, firma, usuario, coordenadas);
        helper.actualizarEstadoVisita(db, visita, 3, usuario);
    }
    /**
     * Same send path for the screens carrying the resolution fields, again ending in state 3.
     */
    @Override
    public void onEnviarClicked(
            int visita,
            String motivo,
            String observaciones,
            String trabaja,
            String volver,
            String citado,
            String enCondiciones,
            String cie,
            int opcion,
            String firma,
            String certificado)
    {
        SQLiteHelper helper = new SQLiteHelper(this, "DBFG", null, AppConfig.DB_VERSION);
        SQLiteDatabase db = helper.getWritableDatabase();
        helper.actualizarDatosVisita(db, visita, motivo, observaciones, trabaja, volver, citado, enCondiciones, cie, firma, usuario, certificado);
        helper.actualizarEstadoVisita(db, visita, 3, usuario);
    }
    /**
     * Same send path for the shorter form of observations, photo, mode and coordinates, also
     * ending in state 3.
     */
    @Override
    public void onEnviarClicked(int visita, String observaciones, String foto, int modo, String coordenadas)
    {
        SQLiteHelper helper = new SQLiteHelper(this, "DBFG", null, AppConfig.DB_VERSION);
        SQLiteDatabase db = helper.getWritableDatabase();
        helper.actualizarDatosVisita(db, visita, observaciones, foto, modo, coordenadas, usuario);
        helper.actualizarEstadoVisita(db, visita, 3, usuario);
    }
    /**
     * Reopens a stored outcome screen for viewing. The screen is chosen by getRespuesta(), and it
     * gets a fresh bundle holding only the internal code, with no "fecha". The tags carry a "Vis -
     * " prefix that sets these apart from the ones continuarCarga adds, and a response outside 1
     * to 4 opens nothing.
     */
    @Override
    public void onVisualizarVisita(Visita visita)
    {
        // This local bundle shadows the field, leaving the shared bundle untouched.
        Bundle bundle = new Bundle();
        bundle.putInt("visita", visita.getCodigoInterno());
        switch (visita.getRespuesta())
        {
            case 1:
                EnDomicilioFragment fragmentEnDom = new EnDomicilioFragment();
                FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
                fragmentEnDom.setArguments(bundle);
                ft.replace(R.id.containerCarga, fragmentEnDom, "Vis - En domicilio");
                ft.addToBackStack(null);
                // Uses plain commit, which throws if the activity's state was already saved,
                // unlike the commitAllowingStateLoss used in continuarCarga.
                ft.commit();
                break;
            case 2:
                NoRespondeFragment fragmentNoResp = new NoRespondeFragment();
                FragmentTransaction ft2 = getSupportFragmentManager().beginTransaction();
                fragmentNoResp.setArguments(bundle);
                ft2.replace(R.id.containerCarga, fragmentNoResp, "Vis - No responde");
                ft2.addToBackStack(null);
                ft2.commit();
                break;
            case 3:
                AusenteFragment fragmentAusente = new AusenteFragment();
                FragmentTransaction ft3 = getSupportFragmentManager().beginTransaction();
                fragmentAusente.setArguments(bundle);
                ft3.replace(R.id.containerCarga, fragmentAusente, "Vis - Ausente");
                ft3.addToBackStack(null);
                ft3.commit();
                break;
            case 4:
                NoRealizableFragment fragmentNoRealizable = new NoRealizableFragment();
                FragmentTransaction ft4 = getSupportFragmentManager().beginTransaction();
                fragmentNoRealizable.setArguments(bundle);
                ft4.replace(R.id.containerCarga, fragmentNoRealizable, "Vis - No realizable");
                ft4.addToBackStack(null);
                ft4.commit();
                break;
        }
    }
    /**
     * Updates codCie, the reason and the observations, then sets whatever state the caller passes,
     * unlike the fixed 2 or 3 of the save and send paths.
     */
    @Override
    public void onEditarVisita(int visita, String codCie, String motivo, String observaciones, int estado)
    {
        SQLiteHelper helper = new SQLiteHelper(this, "DBFG", null, AppConfig.DB_VERSION);
        SQLiteDatabase db = helper.getWritableDatabase();
        helper.actualizarDetalleVisita(db, visita, codCie, usuario, motivo, observaciones);
        helper.actualizarEstadoVisita(db, visita, estado, usuario);
    }
    @Override
    public void onGetCoordenadas(final VisitasListener listener)
    {
        // Without the fine location permission nothing happens and the listener is never called;
        // this method makes no permission request.
        if (ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED)
        {
            // Connect to Google API
            buildGoogleApiClient();
            // The last known location comes from the fused client alone; the GoogleApiClient
            // connected just above plays no part in fetching it.
            mFusedLocationClient = LocationServices.getFusedLocationProviderClient(this);
            // Registering with the activity ties the listener to its lifecycle, so it is removed
            // when the activity stops. The result may be null when the device has no cached
            // location, and that null is handed to the listener; a failed task calls nothing.
            mFusedLocationClient.getLastLocation().addOnSuccessListener(CargaVisitaActivity.this,
                    new OnSuccessListener<Location>()
                    {
                        @Override
                        public void onSuccess(Location location)
                        {
                            listener.OnFinished(location);
                        }
                    }
            );
        }
    }
    /**
     * Each call builds and connects a new client and replaces the one held in the field; this
     * activity receives its connection callbacks.
     */
    protected synchronized void buildGoogleApiClient()
    {
        mGoogleApiClient = new GoogleApiClient.Builder(this)
                .addConnectionCallbacks(this)
                .addOnConnectionFailedListener(this)
                .addApi(LocationServices.API)
                .build();
        mGoogleApiClient.connect();
    }
    /**
     * The three connection callbacks are empty, so connection results have no effect here.
     */
    @Override
    public void onConnected(@Nullable Bundle bundle)
    {
    }
    @Override
    public void onConnectionSuspended(int cause)
    {
    }
    @Override
    public void onConnectionFailed(@NonNull ConnectionResult connectionResult)
    {
    }
    /*******************************************************************************************************************/
    private Visita traerVisita()
    {
        SQLiteHelper helper = new SQLiteHelper(this, "DBFG", null, AppConfig.DB_VERSION);
        SQLiteDatabase db = helper.getReadableDatabase();
        int idVisita = intent.getIntExtra("visita", 0);
        return helper.obtenerVisita(db, idVisita, ManageSharedPreferences.getUser(this));
    }
}
