/*
 * Shows a visit's number, patient and address, loaded from SQLite by the id in the fragment
 * arguments, and lets the user choose one of four resolution options. The load button passes the
 * visit's internal code and the chosen option to the host through onComenzarCargaClicked. Until a
 * radio button is checked the option stays 0 and the button only shows a toast. The host activity
 * must implement OnCargaListener.
 */
package com.fg.fglaboralapp;

import android.app.Activity;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.support.annotation.IdRes;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.fg.fglaboralapp.controller.SQLiteHelper;
import com.fg.fglaboralapp.models.Domicilio;
import com.fg.fglaboralapp.models.Visita;
import com.fg.fglaboralapp.utils.AppConfig;
import com.fg.fglaboralapp.utils.ManageSharedPreferences;

public class ResolucionFragment extends Fragment {

    private OnCargaListener onCargaListener;
    private TextView resVisita;
    private TextView resPaciente;
    private TextView resDireccion;
    private RadioGroup rgResolucion;
    private Button btnCargar;
    private Bundle bundle;
    private Visita visita;
    /**
     * Selected option from 1 to 4, or 0 (the field default) while nothing is checked.
     */
    private int opcion;

    public ResolucionFragment() {
        // Required empty public constructor
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_resolucion, container, false);
        setHasOptionsMenu(true);
        bundle = getArguments();
        if(bundle != null){
            visita = traerVisita();
        }
        // Needs visita loaded, so it relies on arguments being present.
        Domicilio dom = visita.getDomicilio();
        resVisita = rootView.findViewById(R.id.resVisita);
        resPaciente = rootView.findViewById(R.id.resPaciente);
        resDireccion = rootView.findViewById(R.id.resDireccion);
        resVisita.setText("Número: "+visita.getCodigo());
        resPaciente.setText(visita.getPaciente());
        // Address parts are joined with single spaces, e.g. calle "Sol", numero 120 and pisoDepto
        // "3B" give "Sol 120 3B".
        resDireccion.setText(dom.getCalle()+" "+dom.getNumero()+" "+dom.getPisoDepto());
        rgResolucion = rootView.findViewById(R.id.radioResolucion);
        rgResolucion.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, @IdRes int checkedId) {
                // Maps each radio button to an option: en domicilio 1, no responde 2, ausente 3,
                // no realizable 4. An unmatched id keeps the previous value.
                switch(checkedId){
                    case R.id.rbEnDomicilio:
                        opcion = 1;
                        break;
                    case R.id.rbNoResponde:
                        opcion = 2;
                        break;
                    case R.id.rbAusente:
                        opcion = 3;
                        break;
                    case R.id.rbNoRealizable:
                        opcion = 4;
                        break;

                }
            }
        });
        btnCargar = rootView.findViewById(R.id.btnCargar);
        btnCargar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // 0 means no choice has been made yet, so nothing is sent to the host.
                if(opcion == 0){
                    Toast.makeText(getActivity(),"Seleccione una opción para poder continuar.",Toast.LENGTH_SHORT).show();
                }
                else{
                    // The internal code goes first as codigoVisita and the option second as opcion.
                    onCargaListener.onComenzarCargaClicked(visita.getCodigoInterno(),opcion);
                }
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
     * Fetches the visit for the "visita" id in the arguments and the user stored in shared
     * preferences.
     */
    private Visita traerVisita(){
        //Paso 1 - Conexión a la base de datos
        SQLiteHelper conn=new SQLiteHelper(getActivity(),"DBFG",null,AppConfig.DB_VERSION);
        SQLiteDatabase db=conn.getReadableDatabase();

        //Paso 2 - busco la visita
        return conn.obtenerVisita(db,bundle.getInt("visita"), ManageSharedPreferences.getUser(getActivity()));
    }
}
