/*
 * Shows the details of one visit stored on the device. traerVisita reads the visit id from the
 * integer argument "visita", opens the local SQLite database and loads that visit for the user
 * saved in shared preferences. onCreateView then copies the provider, patient, address,
 * directions, response text and internal code into text views. The host activity must implement
 * OnCargaListener, and the view button hands the loaded visit back to it through
 * onVisualizarVisita.
 */
package com.fg.fglaboralapp;

import android.app.Activity;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.fg.fglaboralapp.controller.SQLiteHelper;
import com.fg.fglaboralapp.models.Domicilio;
import com.fg.fglaboralapp.models.Visita;
import com.fg.fglaboralapp.utils.AppConfig;
import com.fg.fglaboralapp.utils.ManageSharedPreferences;

/**
 * Fields are filled only inside onCreateView, so the button handler relies on visita having been
 * loaded there first.
 */
public class VisitasSinCieDetFragment extends Fragment {

    private Button btnVisualizarSin;
    private Button btnCargarCie;
    private OnCargaListener onCargaListener;
    private Bundle bundle;
    private Visita visita;
    private TextView tvPrestador;
    private TextView tvPaciente;
    private TextView tvDireccion;
    private TextView tvEntreCalles;
    private TextView tvLocalidad;
    private TextView tvProvincia;
    private TextView tvPais;
    private TextView tvComprobante;
    private TextView tvRespuesta;
    private TextView tvIndicaciones;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_sincie_det, container, false);
        setHasOptionsMenu(true);

        // Callers must pass arguments that hold the "visita" id, because the lines below read
        // visita and its address without any check.
        bundle = getArguments();
        if(bundle!=null){
            visita = traerVisita();
        }
        Domicilio domicilio=visita.getDomicilio();

        String respuesta=null;
        tvRespuesta=rootView.findViewById(R.id.detRespuestaSin);
        // Maps response codes 1 to 4 to fixed sentences; any other code leaves respuesta null.
        switch (visita.getRespuesta()){
            case 1:
                respuesta="Se encuentra en domicilio.";
                break;
            case 2:
                respuesta="No responde al llamado.";
                break;
            case 3:
                respuesta="Ausente en domicilio.";
                break;
            case 4:
                respuesta="No se puede realizar.";
                break;
        }
        tvRespuesta.setText(respuesta);

        tvPrestador=rootView.findViewById(R.id.detPrestadorSin);
        tvPrestador.setText(visita.getPrestador());

        tvPaciente=rootView.findViewById(R.id.detPacienteSin);
        tvPaciente.setText(visita.getPaciente());

        tvDireccion=rootView.findViewById(R.id.detDireccionSin);
        // Joins street, number and floor/apartment with single spaces; for example "Norte", 120
        // and "3B" give "Norte 120 3B".
        tvDireccion.setText(domicilio.getCalle()+" "+domicilio.getNumero()+" "+domicilio.getPisoDepto());

        tvEntreCalles=rootView.findViewById(R.id.detEntreCallesSin);
        tvEntreCalles.setText(domicilio.getEntreCalles());

        tvLocalidad=rootView.findViewById(R.id.detLocalidadSin);
        tvLocalidad.setText(domicilio.getLocalidad());

        tvProvincia=rootView.findViewById(R.id.detProvinciaSin);
        tvProvincia.setText(domicilio.getProvincia());

        tvPais=rootView.findViewById(R.id.detPaisSin);
        tvPais.setText(domicilio.getPais());

        tvIndicaciones=rootView.findViewById(R.id.detIndicacionesSin);
        tvIndicaciones.setText(visita.getIndicaciones());

        tvComprobante=rootView.findViewById(R.id.detComprobanteSin);
        // The int code is converted to a String first, because TextView.setText(int) would treat a
        // plain int as a string resource id.
        tvComprobante.setText(String.valueOf(visita.getCodigoInterno()));

        btnVisualizarSin = rootView.findViewById(R.id.btnVisualizarSin);
        btnVisualizarSin.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Passes on the visit object that was loaded when the view was created.
                onCargaListener.onVisualizarVisita(visita);
            }
        });
        return rootView;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // Throws ClassCastException if the host activity does not implement OnCargaListener.
        onCargaListener = (OnCargaListener) activity;
    }

    /**
     * Builds a helper for the database "DBFG" at version AppConfig.DB_VERSION and opens a readable
     * connection. It then lets obtenerVisita look up the argument's id for the current user.
     */
    private Visita traerVisita(){
        SQLiteHelper BDSQLite=new SQLiteHelper(getActivity(), "DBFG", null, AppConfig.DB_VERSION);
        SQLiteDatabase dbLectura = BDSQLite.getReadableDatabase();
        int idVisita = bundle.getInt("visita");
        return BDSQLite.obtenerVisita(dbLectura,idVisita, ManageSharedPreferences.getUser(getActivity()));
    }
}
