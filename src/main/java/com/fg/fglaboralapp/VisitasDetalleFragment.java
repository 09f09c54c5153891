/*
 * Shows the details of one visit: onCreateView reads a visit id from the fragment arguments, loads
 * that visit from the local SQLite database through traerVisita, and copies its fields and
 * Domicilio parts into the views of fragment_visitas_det. The start button hands control back to
 * the host activity through the listener that onAttach stores.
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

public class VisitasDetalleFragment extends Fragment{

    /**
     * Set in onAttach by casting the host activity, so the host must implement OnCargaListener or
     * attaching throws ClassCastException.
     */
    private OnCargaListener onCargaListener;
    private TextView tvPrestador, tvPaciente, tvDireccion, tvEntreCalles, tvLocalidad, tvProvincia, tvPais,
            tvIndicaciones;
    private Bundle bundle;
    private Visita visita;
    private Button btnAmpliar, btnIniciar;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_visitas_det,container,false);
        setHasOptionsMenu(true);

        bundle = this.getArguments();
        // The visit is only loaded when arguments exist, yet every line below reads visita and its
        // Domicilio, so this fragment must be created with arguments.
        if (null != bundle) {
            visita = traerVisita();
        }
        Domicilio dom = visita.getDomicilio();

        tvPrestador = rootView.findViewById(R.id.detPrestador);
        tvPrestador.setText(visita.getPrestador());
        tvPaciente = rootView.findViewById(R.id.detPaciente);
        tvPaciente.setText(visita.getPaciente());
        tvDireccion = rootView.findViewById(R.id.detDireccion);
        // Joins calle, numero and pisoDepto with single spaces, e.g. "Calle", 12 and "2A" give
        // "Calle 12 2A".
        tvDireccion.setText(dom.getCalle() + " " + dom.getNumero() + " " + dom.getPisoDepto());
        tvEntreCalles = rootView.findViewById(R.id.detEntreCalles);
        tvEntreCalles.setText(dom.getEntreCalles());
        tvLocalidad = rootView.findViewById(R.id.detLocalidad);
        tvLocalidad.setText(dom.getLocalidad());
        tvProvincia = rootView.findViewById(R.id.detProvincia);
        tvProvincia.setText(dom.getProvincia());
        tvPais = rootView.findViewById(R.id.detPais);
        tvPais.setText(dom.getPais());
        tvIndicaciones = rootView.findViewById(R.id.detIndicaciones);
        tvIndicaciones.setText(visita.getIndicaciones());

        btnIniciar = rootView.findViewById(R.id.btnIniciar);
        // Only signals the host; no visit data is passed along with the click.
        btnIniciar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                //Iniciar Visita.
                onCargaListener.onIniciarClicked();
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
     * Opens a readable database through a new SQLiteHelper for "DBFG" at AppConfig.DB_VERSION and
     * asks it for the visit whose id is stored under "visita", scoped to the stored user;
     * Bundle.getInt gives 0 when that key is absent.
     */
    private Visita traerVisita() {
        SQLiteHelper mDBHelper = new SQLiteHelper(getActivity(), "DBFG", null, AppConfig.DB_VERSION);
        SQLiteDatabase db = mDBHelper.getReadableDatabase();
        int idVisita = bundle.getInt("visita");
        return mDBHelper.obtenerVisita(db,idVisita, ManageSharedPreferences.getUser(getActivity()));
    }
}
