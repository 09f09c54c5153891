/*
 * Hosts a navigation drawer that swaps visit-list fragments, fetches visits from a server through
 * Retrofit, merges them into a local SQLite database and sends back the visits stored locally for
 * sending. onCreate reads the user extras, builds one argument bundle, schedules the sync alarms,
 * creates the API interface and shows the Pendientes fragment. Fragments call back through the
 * OnActionListener methods, which query or merge the database and hand the resulting list to a
 * VisitasListener. The static syncOnBackground runs from a bare Context and relies on static
 * fields that the activity lifecycle fills in: apiInterface, actualVersion, the fragment
 * references and isInForeground.
 */
package com.fg.fglaboralapp;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.support.design.widget.NavigationView;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBar;
import android.support.v7.app.ActionBarDrawerToggle;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.fg.fglaboralapp.controller.SQLiteHelper;
import com.fg.fglaboralapp.models.Domicilio;
import com.fg.fglaboralapp.models.Visita;
import com.fg.fglaboralapp.pojo.VisitaReq;
import com.fg.fglaboralapp.pojo.VisitasRequest;
import com.fg.fglaboralapp.pojo.VisitasResponse;
import com.fg.fglaboralapp.utils.APIClient;
import com.fg.fglaboralapp.utils.AppConfig;
import com.fg.fglaboralapp.utils.ManageSharedPreferences;
import com.fg.fglaboralapp.utils.SyncReceiver;
import com.fg.fglaboralapp.utils.UserConnectivity;
import com.fg.fglaboralapp.views.VisitasListener;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class MainActivity extends AppCompatActivity
        implements NavigationView.OnNavigationItemSelectedListener, OnActionListener{

    /**
     * Passed as the token argument of every VisitasRequest built here, in both the fetch and the
     * send paths.
     */
    private static final String TOKEN_API="YOUR_API_TOKEN";
    /**
     * Static so the static syncOnBackground can put it in its request; it is only assigned in
     * onCreate.
     */
    private static String actualVersion;
    private String nombre, matricula, latestVersion;
    /**
     * These fragment references are replaced with a new instance on every navigation;
     * syncOnBackground reads fragmentVisitas and fragmentVisitasEnviando to refresh whichever one
     * is visible.
     */
    private static VisitasFragment fragmentVisitas;
    private static VisitasSinCieFragment fragmentVisitasSinCie;
    private static VisitasEnviandoFragment fragmentVisitasEnviando;
    private static AcercaFragment fragmentAcerca;
    /**
     * Created in onCreate and lazily in syncOnBackground; onVisitasRequest and
     * onSincronizarVisitas use it without a null check.
     */
    private static APIInterface apiInterface;
    /**
     * Holds the last list read from the database and handed to a VisitasListener.
     */
    private static List<Visita> visitasList;
    private static String usuario;
    private ProgressDialog dialog;
    private Bundle bundle;
    /**
     * Selected list: 1 Pendientes, 2 Sin CIE-10, 3 Enviando; it starts at 1 to match the fragment
     * onCreate shows. onSincronizarVisitas reloads the list for this value, and onVisitasRequest's
     * parameter of the same name shadows it.
     */
    private static int estado = 1;
    private static Context context;
    private NavigationView navigationView;
    /**
     * Set by onResume and cleared by onPause; it decides whether syncOnBackground runs for a user
     * who did not choose to stay logged in, and whether it refreshes a fragment.
     */
    private static boolean isInForeground;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        // Read once here and sent with every request as the app version.
        actualVersion = UserConnectivity.getAppVersion(MainActivity.this);

        context = getApplicationContext();

        SyncReceiver.scheduleAlarms(MainActivity.this);

        // Created up front; each request method still recreates it if it is null before showing
        // it.
        dialog = new ProgressDialog(MainActivity.this);

        /*obtiene los extras de la activity anterior*/
        Intent intent = getIntent();
        // Each extra is null if the starting Intent lacks it; usuario is the key for every
        // database query and request in the activity's instance methods.
        nombre = intent.getStringExtra("nombre");
        matricula = intent.getStringExtra("matricula");
        usuario = intent.getStringExtra("usuario");

        // One shared Bundle becomes the arguments of every fragment created here, so each page
        // receives the same nombre, matricula and usuario.
        bundle = new Bundle();
        bundle.putString("nombre", nombre);
        bundle.putString("matricula", matricula);
        bundle.putString("usuario", usuario);

        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        ActionBar actionbar = getSupportActionBar();
        // The up arrow stays off because the drawer toggle below supplies the toolbar's navigation
        // icon.
        actionbar.setDisplayHomeAsUpEnabled(false);

        DrawerLayout drawer = findViewById(R.id.drawer_layout);
        ActionBarDrawerToggle toggle = new ActionBarDrawerToggle(
                this, drawer, toolbar, R.string.navigation_drawer_open, R.string.navigation_drawer_close);
        // The toggle listens to the drawer so its icon follows open and close; syncState sets the
        // icon to the drawer's current state.
        drawer.setDrawerListener(toggle);
        toggle.syncState();

        navigationView = findViewById(R.id.nav_view);
        navigationView.setNavigationItemSelectedListener(this);

        // Index 0 is the drawer header, whose two TextViews show the user's name and matricula.
        View headerView = navigationView.getHeaderView(0);
        TextView navUsuario = headerView.findViewById(R.id.navUsuario);
        TextView navMatricula = headerView.findViewById(R.id.navMatricula);

        navUsuario.setText(nombre);
        navMatricula.setText(matricula);

        // Marks Pendientes as checked to match the fragment placed in the container below.
        navigationView.setCheckedItem(R.id.nav_pendientes);

        // Must exist before any fragment callback reaches onVisitasRequest or
        // onSincronizarVisitas, since both call it directly.
        apiInterface = APIClient.getClient().create(APIInterface.class);

        // Same setup as the Pendientes branch of onNavigationItemSelected, including the
        // "Pendientes" tag, so the first screen matches that menu item.
        setTitle("Pendientes");
        fragmentVisitas = new VisitasFragment();
        FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
        fragmentVisitas.setArguments(bundle);
        ft.replace(R.id.container, fragmentVisitas, "Pendientes");
        ft.commit();
    }


    @Override
    public void onBackPressed() {
        // Back first closes an open drawer; only with the drawer closed does it fall through to
        // the default behaviour.
        DrawerLayout drawer = findViewById(R.id.drawer_layout);
        if (drawer.isDrawerOpen(GravityCompat.START)) {
            drawer.closeDrawer(GravityCompat.START);
        } else {
            super.onBackPressed();
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Returns true without inflating a menu, so the toolbar shows no option items.
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        return super.onOptionsItemSelected(item);
    }

    @Override
    public boolean onNavigationItemSelected(MenuItem item) {
        // Handle navigation view item clicks here.
        int id = item.getItemId();

        FragmentTransaction ft;

        // Title comes from the tapped item for every entry, including the logout item.
        setTitle(item.getTitle());

        // Each list entry sets estado before building a fresh fragment with the shared bundle and
        // replacing the container's content.
        if (id == R.id.nav_pendientes) {
            estado = 1;
            fragmentVisitas = new VisitasFragment();
            ft = getSupportFragmentManager().beginTransaction();
            fragmentVisitas.setArguments(bundle);
            ft.replace(R.id.container, fragmentVisitas, "Pendientes");
            ft.commit();

        } else if (id == R.id.nav_sincie) {
            estado = 2;
            fragmentVisitasSinCie = new VisitasSinCieFragment();
            ft = getSupportFragmentManager().beginTransaction();
            fragmentVisitasSinCie.setArguments(bundle);
            ft.replace(R.id.container, fragmentVisitasSinCie, "Sin CIE-10");
            ft.commit();

        } else if (id == R.id.nav_enviando) {
            estado = 3;
            fragmentVisitasEnviando = new VisitasEnviandoFragment();
            ft = getSupportFragmentManager().beginTransaction();
            fragmentVisitasEnviando.setArguments(bundle);
            ft.replace(R.id.container, fragmentVisitasEnviando, "Enviando");
            ft.commit();

        } else if (id == R.id.nav_cerrar) {
            // Logout asks for confirmation first; the dialog cannot be dismissed without choosing
            // a button.
            AlertDialog.Builder dialogo1 = new AlertDialog.Builder(this);
            dialogo1.setMessage("Si cierra sesi\u00f3n, no se sincronizar\u00e1n las visitas hasta la pr\u00f3xima vez que ingrese.");
            dialogo1.setCancelable(false);
            dialogo1.setPositiveButton("Confirmar", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialogo1, int id) {
                    // finish only schedules the activity's end, so the calls below still have a
                    // live Context for the preferences and for starting the login screen.
                    MainActivity.this.finish();
                    Intent intent = new Intent(MainActivity.this, LoginActivity.class);
                    // Clearing the stored user makes syncOnBackground's user check fail, so
                    // background sending stops until the next login, as the dialog message warns.
                    ManageSharedPreferences.setDatos(MainActivity.this, null, null);
                    ManageSharedPreferences.setKeepLogged(MainActivity.this, false);
                    ManageSharedPreferences.setUser(MainActivity.this, null,null);
                    ManageSharedPreferences.setLastSync(MainActivity.this, null);
                    ManageSharedPreferences.setLastGet(MainActivity.this, null);
                    startActivity(intent);
                }
            });
            dialogo1.setNegativeButton("Cancelar", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialogo1, int id) {
                    // Cancel restores the Pendientes selection and content with estado 1, the same
                    // steps as choosing Pendientes from the menu.
                    navigationView.setCheckedItem(R.id.nav_pendientes);

                    estado = 1;
                    fragmentVisitas = new VisitasFragment();
                    FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
                    fragmentVisitas.setArguments(bundle);
                    ft.replace(R.id.container, fragmentVisitas, "Pendientes");
                    ft.commit();
                }
            });
            dialogo1.show();
        } else if (id == R.id.nav_acerca) {
            fragmentAcerca = new AcercaFragment();
            ft = getSupportFragmentManager().beginTransaction();
            fragmentAcerca.setArguments(bundle);
            ft.replace(R.id.container, fragmentAcerca, "Acerca de");
            ft.commit();
        }

        // The drawer closes for every item, including logout, whose dialog stays on screen.
        DrawerLayout drawer = findViewById(R.id.drawer_layout);
        drawer.closeDrawer(GravityCompat.START);
        return true;
    }

    @Override
    public void onVisitaClicked(Visita visita) {
        Intent intent = new Intent(this, CargaVisitaActivity.class);
        intent.putExtra("visita", visita.getCodigoInterno());
        intent.putExtra("usuario", usuario);
        startActivityForResult(intent, 100);
    }

    @Override
    public void onVisitasRequest(final int estado, final VisitasListener listener) {

        visitasList = new ArrayList<>();

        // Same database name and version as the other methods, so every path works on the same
        // local store.
        final SQLiteHelper helper = new SQLiteHelper(this, "DBFG", null, AppConfig.DB_VERSION);

        if (estado == 1) { // Pendientes
            // Se conecta al server y trae las visitas
            VisitasRequest visitasRequest = new VisitasRequest(TOKEN_API, usuario, null, actualVersion);
            Call<VisitasResponse> callVisitas = apiInterface.visitas(visitasRequest);

            if (dialog == null) {
                dialog = new ProgressDialog(MainActivity.this);
            }
            dialog.setMessage("Obteniendo visitas...");
            dialog.setCancelable(false);
            dialog.show();

            // Runs asynchronously; Retrofit on Android delivers these callbacks on the main
            // thread, where the dialog and listener calls run.
            callVisitas.enqueue(new Callback<VisitasResponse>() {
                @Override
                public void onResponse(Call<VisitasResponse> call, Response<VisitasResponse> response) {
                    VisitasResponse visitasResponse = response.body();

                    // A null body skips the database and the listener and only dismisses the
                    // dialog, so the fragment gets no OnFinished call in that case.
                    if (visitasResponse != null) {
                        // Parseo las visitas del response a mi objeto y las almaceno en una lista
                        List<Visita> visitasObtenidas = parseVisitas(visitasResponse);

                        SQLiteDatabase db = helper.getWritableDatabase();

                        // On success the order is prune, upsert, then reread, so the list handed
                        // back is the merged local state rather than the raw response.
                        if (visitasResponse.isSuccess()) {
                            try {
                                // si la visita existe en la BD y en el response entonces se actualiza si no se borra
                                helper.deleteInexistentes(db, visitasObtenidas, usuario);
                                // inserta nuevas y actualiza
                                helper.insertarVisitas(db, visitasObtenidas, usuario);
                                // siempre actualiza la lista a mostrar con las visitas en la BD (actualizado)
                                SQLiteDatabase dbRead = helper.getReadableDatabase();
                                visitasList = helper.obtenerVisitas(dbRead, estado, usuario);

                                // lastGet is stamped only once the merge and reread have gone
                                // through.
                                ManageSharedPreferences.setLastGet(getApplicationContext(), Calendar.getInstance().getTime());

                                // devuelve el nuevo arreglo al fragment
                                listener.OnFinished(visitasList);
                            } catch (Exception dbe) {
                                // A database exception skips the lastGet stamp and the listener;
                                // the dialog is still dismissed below.
                                dbe.getMessage();
                            }
                        }
                        else if (!visitasResponse.isSuccess()) {
                            // An unsuccessful response still prunes local rows missing from it,
                            // inserts nothing, and returns the remaining Pendientes rows; this
                            // branch has no try, so an exception here propagates.
                            helper.deleteInexistentes(db, visitasObtenidas, usuario);
                            SQLiteDatabase dbRead = helper.getReadableDatabase();
                            visitasList = helper.obtenerVisitas(dbRead, estado, usuario);

                            ManageSharedPreferences.setLastGet(getApplicationContext(), Calendar.getInstance().getTime());

                            listener.OnFinished(visitasList);
                        }
                    }

                    // Reached for every response, with or without a body, so the progress dialog
                    // never stays up after a reply.
                    if (dialog.isShowing()) {
                        dialog.dismiss();
                    }
                }

                @Override
                public void onFailure(Call<VisitasResponse> call, Throwable t) {
                    // On a connection failure the fragment still gets the stored Pendientes rows,
                    // so the list works offline; lastGet is not touched.
                    SQLiteDatabase dbRead = helper.getReadableDatabase();
                    visitasList = helper.obtenerVisitas(dbRead, estado, usuario);

                    listener.OnFinished(visitasList);

                    if (dialog.isShowing()) {
                        dialog.dismiss();
                    }

                    // The failure is only logged, with no message to the user.
                    Log.d("OBTENER", "Hubo un error de conexi\u00f3n. Reintente. (-2: " + t.getMessage() + ")");
                }
            });
        } else { // sin cie y enviando lee de la BD local
            if (dialog == null) {
                dialog = new ProgressDialog(MainActivity.this);
            }
            dialog.setMessage("Obteniendo visitas...");
            dialog.setCancelable(false);
            dialog.show();

            // Sin CIE-10 and Enviando read the database synchronously on the main thread and call
            // the listener before the dialog is dismissed.
            SQLiteDatabase dbRead = helper.getReadableDatabase();

            visitasList = helper.obtenerVisitas(dbRead, estado, usuario);

            listener.OnFinished(visitasList);

            if (dialog.isShowing()) {
                dialog.dismiss();
            }
        }
    }

    /**
     * Converts a response into Visita rows. A non-null getFecha adds a first row with header 1
     * holding that date; each VisitaResp becomes a row with header 0. Example: a date plus two
     * visits gives three rows with the header at index 0, and a null visit list with no date gives
     * an empty list. Each VisitaResp must have a non-null getDomicilio.
     */
    private static List<Visita> parseVisitas(VisitasResponse visitasResponse){
        List<Visita> visitasObtenidas = new ArrayList<>();

        List<VisitasResponse.VisitaResp> visitaResp = visitasResponse.getVisitas();

        if (visitasResponse.getFecha() != null) {
            Visita visitaHeader = new Visita();
            visitaHeader.setHeader(1);
            visitaHeader.setFechaHora(visitasResponse.getFecha());
            visitasObtenidas.add(visitaHeader);
        }

        if (visitaResp != null) {
            for (VisitasResponse.VisitaResp vr : visitaResp) {
                // Genera la visita y la agrega a una lista que reemplaza a la lista de visitas
                Visita visita = new Visita();
                // The server id becomes codigoInterno, the key used when opening and sending a
                // visit; numero_visita becomes codigo.
                visita.setCodigoInterno(vr.getId());
                visita.setCodigo(vr.getNumero_visita());
                visita.setPrestador(vr.getPrestador());
                visita.setPaciente(vr.getPaciente());
                visita.setIndicaciones(vr.getIndicaciones());

                Domicilio domicilio = new Domicilio();
                domicilio.setCalle(vr.getDomicilio().getCalle());
                domicilio.setNumero(vr.getDomicilio().getNumero());
                domicilio.setPisoDepto(vr.getDomicilio().getPiso_depto());
                domicilio.setEntreCalles(vr.getDomicilio().getEntre_calles());
                domicilio.setLocalidad(vr.getDomicilio().getLocalidad());
                domicilio.setProvincia(vr.getDomicilio().getProvincia());
                domicilio.setPais(vr.getDomicilio().getPais());
                visita.setDomicilio(domicilio);

                visita.setHeader(0);
                visitasObtenidas.add(visita);
            }
        }

        return visitasObtenidas;
    }

    /**
     * Static so it can run from just a Context. The user and the keep-logged flag come from shared
     * preferences, not from the activity's fields.
     */
    public static void syncOnBackground(Context cont){
        String userLogged = ManageSharedPreferences.getUser(cont);
        boolean recordarLogged = ManageSharedPreferences.getKeepLogged(cont);

        // sync si está logged y recordar o logged, no recordar pero la app en primer plano
        if ((recordarLogged && userLogged != null && !userLogged.equals("")) || (!recordarLogged && userLogged != null && !userLogged.equals("") && isInForeground)){

            // lastSync is stamped before any request, so it records attempts rather than
            // successes.
            ManageSharedPreferences.setLastSync(cont, Calendar.getInstance().getTime());

            List<VisitaReq> visitas;
            List<Visita> visitasAEnviar;

            final SQLiteHelper helper = new SQLiteHelper(cont, "DBFG", null, AppConfig.DB_VERSION);

            // Obtiene las visitas para enviar al server
            SQLiteDatabase db = helper.getReadableDatabase();
            // Estado 3 selects the Enviando rows, the visits queued for sending.
            visitasAEnviar = helper.obtenerVisitas(db, 3, userLogged);

            // Convierte las visitas obtenidas en un objeto VisitaReq para luego enviarlas al server
            visitas = new ArrayList<>();

            // Fields are mapped by respuesta: 1 sends the full result (motivo, dates, CIE-10,
            // signature, certificate); 2 the no-answer description, photo and coordinates; 3 the
            // absent-person details, a niega_datos flag of 1 or 0, description and signature; 4
            // the not-possible observations, photo and coordinates. Any other value sends only id,
            // resolucion and fecha_carga.
            for (Visita v : visitasAEnviar) {
                VisitaReq vr = new VisitaReq();
                vr.setId(v.getCodigoInterno());
                vr.setResolucion(v.getRespuesta());
                vr.setFecha_carga(v.getFechaHora());

                switch (v.getRespuesta()) {
                    case 1:
                        vr.setMotivo(v.getMotivo());
                        vr.setObservaciones(v.getObservaciones());
                        vr.setFecha_trabaja(v.getTrabaja());
                        vr.setFecha_volver(v.getVolver());
                        vr.setFecha_citado(v.getCitado());
                        vr.setFecha_condiciones(v.getEnCondiciones());
                        vr.setCie_10(v.getCodCie());
                        vr.setFirma(v.getFirmaDigital());
                        vr.setCertificado(v.getImgCertificado());
                        break;
                    case 2:
                        vr.setDescripcion(v.getObsNoResponde());
                        vr.setFoto(v.getImgNoResponde());
                        vr.setCoordenadas(v.getCoordenadas());
                        break;
                    case 3:
                        vr.setNombre_completo(v.getNombreAusente());
                        vr.setParentesco(v.getParentezcoAusente());
                        vr.setDocumento(v.getDocAusente());
                        vr.setFoto(v.getImgAusente());
                        vr.setCoordenadas(v.getCoordenadas());
                        if (v.isNiegaAusente()) {
                            vr.setNiega_datos(1);
                        } else {
                            vr.setNiega_datos(0);
                        }
                        vr.setDescripcion(v.getDescAusente());
                        vr.setFirma(v.getFirmaDigital());
                        break;
                    case 4:
                        vr.setObservaciones(v.getObsNoRealizable());
                        vr.setFoto(v.getImgNoRealizable());
                        vr.setCoordenadas(v.getCoordenadas());
                        break;
                }
                visitas.add(vr);
            }

            // Always true, since visitas was created above, so the request is sent even with
            // nothing queued and its response still refreshes the local visits.
            if (visitas != null) {
                VisitasRequest visitasRequest = new VisitasRequest(TOKEN_API, userLogged, visitas, actualVersion);

                // Created here when no activity instance has set it yet.
                if (apiInterface == null) {
                    apiInterface = APIClient.getClient().create(APIInterface.class);
                }

                // The same visitas endpoint serves both fetching and sending; only the visits list
                // in the request differs.
                Call<VisitasResponse> callEnviarVisitas = apiInterface.visitas(visitasRequest);

                //INICIO hilo en segundo plano
                callEnviarVisitas.enqueue(new Callback<VisitasResponse>() {
                    @Override
                    public void onResponse(Call<VisitasResponse> call, Response<VisitasResponse> response) {
                        VisitasResponse visitasResponse = response.body();

                        if (visitasResponse != null) {
                            if (visitasResponse.isSuccess()) {
                                // Parseo las visitas del response a mi objeto y las almaceno en una lista
                                List<Visita> visitasObtenidas = parseVisitas(visitasResponse);

                                try {
                                    // Uses the database obtained before the request, in the same
                                    // prune-then-upsert order as onVisitasRequest.
                                    helper.deleteInexistentes(db, visitasObtenidas, userLogged); // si la visita existe en la BD y en el response entonces se actualiza si no se borra
                                    helper.insertarVisitas(db, visitasObtenidas, userLogged); // inserta nuevas y actualiza

                                    // Actualizo la lista de visitas off de la vista que se encuentre activa si no estamos en sin cie (ya que no hay sincronización en esa lista)
                                    if (isInForeground) {
                                        if (fragmentVisitas != null && fragmentVisitas.isVisible()) {
                                            fragmentVisitas.updateVista(helper.obtenerVisitas(db, 1, userLogged));
                                        } else if (fragmentVisitasEnviando != null && fragmentVisitasEnviando.isVisible()) {
                                            fragmentVisitasEnviando.updateVista(helper.obtenerVisitas(db, 3, userLogged));
                                        }
                                    }
                                } catch (Exception dbe) {
                                    // A database error here is swallowed and no fragment is
                                    // refreshed.
                                    dbe.getMessage();
                                }

                            }
                        }
                    }

                    @Override
                    public void onFailure(Call<VisitasResponse> call, Throwable t) {
                    }
                });
                //FIN hilo en segundo plano
            }
        }

    }

    @Override
    public void onSincronizarVisitas(VisitasListener listener){
        // Stamped before the request, so it records the attempt whatever the outcome.
        ManageSharedPreferences.setLastSync(getApplicationContext(), Calendar.getInstance().getTime());

        List<VisitaReq> visitas;
        List<Visita> visitasAEnviar;

        final SQLiteHelper helper = new SQLiteHelper(this, "DBFG", null, AppConfig.DB_VERSION);

        // Obtiene las visitas para enviar al server
        SQLiteDatabase db = helper.getReadableDatabase();
        visitasAEnviar = helper.obtenerVisitas(db, 3, usuario);

        // Convierte las visitas obtenidas en un objeto VisitaReq para luego enviarlas al server
        visitas = new ArrayList<>();

        // The mapping matches syncOnBackground line for line; a change to one has to be made in
        // the other.
        for (Visita v : visitasAEnviar) {
            VisitaReq vr = new VisitaReq();
            vr.setId(v.getCodigoInterno());
            vr.setResolucion(v.getRespuesta());
            vr.setFecha_carga(v.getFechaHora());

            switch (v.getRespuesta()) {
                case 1:
                    vr.setMotivo(v.getMotivo());
                    vr.setObservaciones(v.getObservaciones());
                    vr.setFecha_trabaja(v.getTrabaja());
                    vr.setFecha_volver(v.getVolver());
                    vr.setFecha_citado(v.getCitado());
                    vr.setFecha_condiciones(v.getEnCondiciones());
                    vr.setCie_10(v.getCodCie());
                    vr.setFirma(v.getFirmaDigital());
                    vr.setCertificado(v.getImgCertificado());
                    break;
                case 2:
                    vr.setDescripcion(v.getObsNoResponde());
                    vr.setFoto(v.getImgNoResponde());
                    vr.setCoordenadas(v.getCoordenadas());
                    break;
                case 3:
                    vr.setNombre_completo(v.getNombreAusente());
                    vr.setParentesco(v.getParentezcoAusente());
                    vr.setDocumento(v.getDocAusente());
                    vr.setFoto(v.getImgAusente());
                    vr.setCoordenadas(v.getCoordenadas());
                    if (v.isNiegaAusente()) {
                        vr.setNiega_datos(1);
                    } else {
                        vr.setNiega_datos(0);
                    }
                    vr.setDescripcion(v.getDescAusente());
                    vr.setFirma(v.getFirmaDigital());
                    break;
                case 4:
                    vr.setObservaciones(v.getObsNoRealizable());
                    vr.setFoto(v.getImgNoRealizable());
                    vr.setCoordenadas(v.getCoordenadas());
                    break;
            }
            visitas.add(vr);
        }

        if (visitas != null) {
            VisitasRequest visitasRequest = new VisitasRequest(TOKEN_API, usuario, visitas, actualVersion);
            // Relies on onCreate having created apiInterface; unlike syncOnBackground there is no
            // lazy creation here.
            Call<VisitasResponse> callEnviarVisitas = apiInterface.visitas(visitasRequest);

            if (dialog == null) {
                dialog = new ProgressDialog(MainActivity.this);
            }
            dialog.setMessage("Sincronizando visitas...");
            dialog.setCancelable(false);
            dialog.show();

            callEnviarVisitas.enqueue(new Callback<VisitasResponse>() {
                @Override
                public void onResponse(Call<VisitasResponse> call, Response<VisitasResponse> response) {
                    VisitasResponse visitasResponse = response.body();
                    if (visitasResponse != null) {
                        if (visitasResponse.isSuccess()) {
                            // Parseo las visitas del response a mi objeto y las almaceno en una lista
                            List<Visita> visitasObtenidas = parseVisitas(visitasResponse);

                            try {
                                helper.deleteInexistentes(db, visitasObtenidas, usuario); // si la visita existe en la BD y en el response entonces se actualiza si no se borra
                                helper.insertarVisitas(db, visitasObtenidas, usuario); // inserta nuevas y actualiza
                                SQLiteDatabase dbRead = helper.getReadableDatabase();
                                // Uses the static estado of the selected page; for example, on
                                // Enviando (3) the refreshed list shows the rows still queued
                                // after the merge.
                                visitasList = helper.obtenerVisitas(dbRead, estado, usuario);
                                listener.OnFinished(visitasList);
                            } catch (Exception dbe) {
                                dbe.getMessage();
                            }

                        } else if (!visitasResponse.isSuccess() || visitasResponse.getError() != null) {
                            if (visitasResponse.getError() != null) {
                                Toast.makeText(MainActivity.this, "Hubo un error al sincronizar visitas. Reintente. (-3: " + visitasResponse.getError() + ")", Toast.LENGTH_LONG).show();
                            } else {
                                Toast.makeText(MainActivity.this, "Hubo un error al sincronizar visitas. Reintente. (-3)", Toast.LENGTH_LONG).show();
                            }
                        }
                    }

                    if (dialog.isShowing()) {
                        dialog.dismiss();
                    }
                }

                @Override
                public void onFailure(Call<VisitasResponse> call, Throwable t) {
                    // Uses the boolean overload of OnFinished, so the fragment gets a completion
                    // signal without a new list.
                    listener.OnFinished(true);
                    if (dialog.isShowing()) {
                        dialog.dismiss();
                    }
                    Toast.makeText(MainActivity.this, "Hubo un error de conexi\u00f3n. Reintente. (-4)", Toast.LENGTH_LONG).show();
                }
            });
        }
    }

    @Override
    public void onUpdatePassword(String newPassword, VisitasListener listener) {

    }

    @Override
    public void onGetVersion(VisitasListener listener) {

    }

    /* * * * APP EN PRIMER PLANO * * * */

    @Override
    protected void onResume() {
        super.onResume();
        // Together with onPause this keeps isInForeground true only while the activity is resumed,
        // which syncOnBackground reads for its run and refresh decisions.
        isInForeground = true;
    }

    @Override
    protected void onPause() {
        super.onPause();
        isInForeground = false;
    }
}
