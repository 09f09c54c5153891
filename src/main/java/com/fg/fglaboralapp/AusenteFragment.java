/*
 * Builds the absent-worker form on top of FotoFirmaFragment. onCreateView binds the views and
 * loads the visit. onViewCreated, which needs that visit, sets up the photo buttons and then
 * either wires the send button or fills and locks the form. Sending encodes the photo and
 * signature first, then asks the host for the device location. Only when a fix arrives does it
 * pass the fields and "lat,lng" to the host and show the receipt dialog.
 */
package com.fg.fglaboralapp;

import android.location.Location;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.fg.fglaboralapp.models.Visita;
import com.fg.fglaboralapp.views.VisitasListener;
import com.github.gcacace.signaturepad.views.SignaturePad;

import java.util.List;

/**
 * Screen for a visit where the worker was absent: who answered, a photo and their signature. Estado
 * 1 is editable and is sent with the coordinates; estados 2 and 3 show what was stored read-only.
 */
public class AusenteFragment extends FotoFirmaFragment {
    private EditText etNombre, etParentezco, etDocumento, etDescripcion;
    private CheckBox cbSeNiega;
    private ImageButton ibTomarFoto;
    private ImageButton ibEliminarFoto;
    private SignaturePad spFirma;
    private Button btnEnviar;

    public AusenteFragment() {
        // Required empty public constructor
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_ausente, container, false);
        setHasOptionsMenu(true);

        etNombre = rootView.findViewById(R.id.auNombre);
        etParentezco = rootView.findViewById(R.id.auParentezco);
        etDocumento = rootView.findViewById(R.id.auDocumento);
        cbSeNiega = rootView.findViewById(R.id.auSeNiega);
        etDescripcion = rootView.findViewById(R.id.auDescripcion);
        // Assigns the inherited field that prepararFoto and the camera result draw into, so it has
        // to be set before onViewCreated runs.
        ivFoto = rootView.findViewById(R.id.auFoto);
        ibTomarFoto = rootView.findViewById(R.id.auTomarFoto);
        ibEliminarFoto = rootView.findViewById(R.id.auEliminarFoto);
        spFirma = rootView.findViewById(R.id.auFirma);
        btnEnviar = rootView.findViewById(R.id.btnEnviarAusente);
        // Sets visita from SQLite and fills the date label; onViewCreated relies on visita being
        // loaded here.
        cargarVisita(rootView.findViewById(R.id.auFechaHora));
        return rootView;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        prepararFoto(ibTomarFoto, ibEliminarFoto, visita.getImgAusente(), spFirma);
        if (visita.getEstado() == 1) {
            btnEnviar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Encoded at the click, so the photo and signature sent are the ones on screen
                    // then, even though the location answer comes later. Either is null when
                    // missing, and the form is sent anyway.
                    final String foto = aBase64(bitmap);
                    final String firma = firma(spFirma);
                    // The host answers through a VisitasListener. Only the Location overload
                    // matters here; the list and boolean ones are left empty.
                    onCargaListener.onGetCoordenadas(new VisitasListener() {
                        @Override
                        public void OnFinished(List<Visita> lstVisitas) {

                        }

                        @Override
                        public void OnFinished(boolean exito) {

                        }

                        @Override
                        public void OnFinished(Location location) {
                            if (location != null) {
                                // Coordinates are joined as latitude, comma, longitude using
                                // Java's double-to-text form; for example -34.6 and -58.4 become
                                // "-34.6,-58.4".
                                onCargaListener.onEnviarClicked(visita.getCodigoInterno(), etNombre.getText().toString(),
                                        etParentezco.getText().toString(), etDocumento.getText().toString(),
                                        cbSeNiega.isChecked(), etDescripcion.getText().toString(), foto, 3, firma,
                                        location.getLatitude() + "," + location.getLongitude());
                                // Shown only after the data has been handed on, so the receipt
                                // never appears for a visit that was not passed to the host.
                                mostrarComprobante();
                            } else {
                                // Nothing is stored; the form stays open to send again.
                                Toast.makeText(getActivity(), "No se pudieron obtener las coordenadas. Intente nuevamente.", Toast.LENGTH_SHORT).show();
                            }
                        }
                    });
                }
            });
        } else {
            etNombre.setText(visita.getNombreAusente());
            etParentezco.setText(visita.getParentezcoAusente());
            etDocumento.setText(visita.getDocAusente());
            cbSeNiega.setChecked(visita.isNiegaAusente());
            etDescripcion.setText(visita.getDescAusente());
            // setFocusable(false) stops typing but keeps the stored text readable; the checkbox
            // and send button are disabled instead.
            etNombre.setFocusable(false);
            etParentezco.setFocusable(false);
            etDocumento.setFocusable(false);
            etDescripcion.setFocusable(false);
            cbSeNiega.setEnabled(false);
            btnEnviar.setEnabled(false);
        }
    }
}
