/*
 * Shows the details of one visit together with its recorded answer code and its codigoInterno,
 * using the views of fragment_enviando_det. As in the other detail screen, onCreateView loads the
 * visit by the id in the fragment arguments from the local SQLite database, maps the numeric
 * answer to a fixed Spanish sentence, and fills each text view. The view button returns the loaded
 * Visita to the host activity through the listener that onAttach stores, so the host must
 * implement OnCargaListener.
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

public class VisitasEnvDetFragment extends Fragment {

    /**
     * Assigned in onAttach, which runs before onCreateView, so the click handler below can rely on
     * it being set.
     */
    private OnCargaListener onCargaListener;
    private TextView tvPrestador, tvPaciente, tvDireccion, tvEntreCalles, tvLocalidad, tvProvincia, tvPais,
            tvIndicaciones, tvComprobante, tvRespuesta;
    private Bundle bundle;
    private Visita visita;
    private Button btnVisualizarEnv;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_enviando_det,container,false);
        setHasOptionsMenu(true);

        bundle = this.getArguments();
        // Without arguments visita stays null, while the code below dereferences it, so creating
        // this fragment requires an int under "visita".
        if (null != bundle) {
            visita = traerVisita();
        }
        Domicilio dom = visita.getDomicilio();

        tvRespuesta = rootView.findViewById(R.id.detRespuestaEnv);
        // Answer codes 1 to 4 each map to one sentence; any other code leaves respuesta null, and
        // TextView.setText(null) shows empty text.
        String respuesta = null;
        switch (visita.getRespuesta()){
            case 1:
                respuesta = "Se encuentra en domicilio.";
                break;
            case 2:
                respuesta = "No responde al llamado.";
                break;
            case 3:
                respuesta = "Ausente en domicilio.";
                break;
            case 4:
                respuesta = "No se puede realizar.";
                break;
        }
        tvRespuesta.setText(respuesta);
        tvPrestador = rootView.findViewById(R.id.detPrestadorEnv);
        tvPrestador.setText(visita.getPrestador());
        tvPaciente = rootView.findViewById(R.id.detPacienteEnv);
        tvPaciente.setText(visita.getPaciente());
        tvDireccion = rootView.findViewById(R.id.detDireccionEnv);
        // Street line built as calle, numero and pisoDepto separated by single spaces, e.g.
        // "Calle", 12, "2A" gives "Calle 12 2A".
        tvDireccion.setText(dom.getCalle() + " " + dom.getNumero() + " " + dom.getPisoDepto());
        tvEntreCalles = rootView.findViewById(R.id.detEntreCallesEnv);
        tvEntreCalles.setText(dom.getEntreCalles());
        tvLocalidad = rootView.findViewById(R.id.detLocalidadEnv);
        tvLocalidad.setText(dom.getLocalidad());
        tvProvincia = rootView.findViewById(R.id.detProvinciaEnv);
        tvProvincia.setText(dom.getProvincia());
        tvPais = rootView.findViewById(R.id.detPaisEnv);
        tvPais.setText(dom.getPais());
        tvIndicaciones = rootView.findViewById(R.id.detIndicacionesEnv);
        tvIndicaciones.setText(visita.getIndicaciones());
        tvComprobante = rootView.findViewById(R.id.detComprobanteEnv);
        // String.valueOf turns the code into its decimal text, e.g. 1234 shows as "1234".
        tvComprobante.setText(String.valueOf(visita.getCodigoInterno()));
        btnVisualizarEnv = rootView.findViewById(R.id.btnVisualizarEnv);
        btnVisualizarEnv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Passes the same Visita instance that was loaded for this screen, so the host
                // sees exactly what is displayed.
                onCargaListener.onVisualizarVisita(visita);
            }
        });

        return rootView;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        onCargaListener = (OnCargaListener) activity;
    }

    /**
     * Builds a fresh SQLiteHelper for "DBFG" at AppConfig.DB_VERSION on every call and queries
     * synchronously, here on the UI thread during onCreateView; the user from shared preferences
     * is passed along with the id.
     */
    private Visita traerVisita() {
        SQLiteHelper mDBHelper = new SQLiteHelper(getActivity(), "DBFG", null, AppConfig.DB_VERSION);
        SQLiteDatabase db = mDBHelper.getReadableDatabase();
        int idVisita = bundle.getInt("visita");
        return mDBHelper.obtenerVisita(db,idVisita, ManageSharedPreferences.getUser(getActivity()));
    }
}
