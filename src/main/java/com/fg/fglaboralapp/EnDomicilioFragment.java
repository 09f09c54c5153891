/*
 * Builds the at-home visit form on top of FotoFirmaFragment. onCreateView binds the views and
 * loads the visit. onViewCreated, which needs that visit, sets up the photo and picks a mode by
 * estado. In estado 1, Guardar hands every field, the photo and the signature to the host, and
 * Enviar does the same only once a CIE-10 is typed. In estado 2, only the CIE-10, motivo and
 * observaciones can change, and they are sent as an edit. In estado 3 nothing can change. Each
 * hand-off ends in the receipt dialog.
 */
package com.fg.fglaboralapp;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.github.gcacace.signaturepad.views.SignaturePad;

/**
 * Screen for a visit where the worker is at home, with the certificate photo. Estado 1 is editable
 * and can be saved (Sin CIE-10) or sent; estado 2 lets the CIE-10, motivo and observaciones be
 * completed and sent; estado 3 shows everything stored read-only.
 */
public class EnDomicilioFragment extends FotoFirmaFragment {
    private EditText etMotivo, etObservaciones, etTrabaja, etVolver, etCitado, etEnCondiciones, etCie;
    private SignaturePad spFirma;
    private ImageButton ibTomarFoto;
    private ImageButton ibEliminarFoto;
    private Button btnGuardar;
    private Button btnEnviar;

    public EnDomicilioFragment() {
        // Required empty public constructor
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_endomicilio, container, false);
        setHasOptionsMenu(true);

        etMotivo = rootView.findViewById(R.id.edMotivo);
        etObservaciones = rootView.findViewById(R.id.edObservaciones);
        etTrabaja = rootView.findViewById(R.id.edTrabaja);
        etVolver = rootView.findViewById(R.id.edVolver);
        etCitado = rootView.findViewById(R.id.edCitado);
        etEnCondiciones = rootView.findViewById(R.id.edEnCondiciones);
        etCie = rootView.findViewById(R.id.edCie);
        spFirma = rootView.findViewById(R.id.edFirma);
        // The certificate image uses the inherited ivFoto, where the camera result or the stored
        // photo is drawn.
        ivFoto = rootView.findViewById(R.id.edCertificado);
        ibTomarFoto = rootView.findViewById(R.id.edTomarFoto);
        ibEliminarFoto = rootView.findViewById(R.id.edEliminarFoto);
        btnGuardar = rootView.findViewById(R.id.btnGuardarEnDom);
        btnEnviar = rootView.findViewById(R.id.btnEnviarEnDom);
        cargarVisita(rootView.findViewById(R.id.edFechaHora));
        return rootView;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        prepararFoto(ibTomarFoto, ibEliminarFoto, visita.getImgCertificado(), spFirma);
        // Guardar does not check the CIE-10 but Enviar does. Both pass a null photo or signature
        // when none was taken.
        if (visita.getEstado() == 1) {
            btnGuardar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Saved without sending: the visit waits in Sin CIE-10 (estado 2).
                    onCargaListener.onGuardarClicked(visita.getCodigoInterno(), texto(etMotivo), texto(etObservaciones),
                            texto(etTrabaja), texto(etVolver), texto(etCitado), texto(etEnCondiciones), texto(etCie),
                            1, 2, firma(spFirma), aBase64(bitmap));
                    mostrarComprobante();
                }
            });
            btnEnviar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (cieCargado()) {
                        onCargaListener.onEnviarClicked(visita.getCodigoInterno(), texto(etMotivo), texto(etObservaciones),
                                texto(etTrabaja), texto(etVolver), texto(etCitado), texto(etEnCondiciones), texto(etCie),
                                1, firma(spFirma), aBase64(bitmap));
                        mostrarComprobante();
                    }
                }
            });
        } else {
            // Estados 2 and 3 show what was stored.
            etMotivo.setText(visita.getMotivo());
            etObservaciones.setText(visita.getObservaciones());
            etTrabaja.setText(visita.getTrabaja());
            etVolver.setText(visita.getVolver());
            etCitado.setText(visita.getCitado());
            etEnCondiciones.setText(visita.getEnCondiciones());
            etCie.setText(visita.getCodCie());
            // The four work-status fields lock in estados 2 and 3. Motivo, observaciones and the
            // CIE-10 stay editable until estado 3 locks them below.
            etTrabaja.setFocusable(false);
            etVolver.setFocusable(false);
            etCitado.setFocusable(false);
            etEnCondiciones.setFocusable(false);
            btnGuardar.setEnabled(false);

            if (visita.getEstado() == 2) {
                // Completing the CIE-10 sends the visit (estado 3).
                btnEnviar.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (cieCargado()) {
                            // The edit carries only the CIE-10, motivo, observaciones and estado
                            // 3. The photo, the signature and the locked fields are not sent
                            // again.
                            onCargaListener.onEditarVisita(visita.getCodigoInterno(), texto(etCie), texto(etMotivo),
                                    texto(etObservaciones), 3);
                            mostrarComprobante();
                        }
                    }
                });
            } else {
                etMotivo.setFocusable(false);
                etObservaciones.setFocusable(false);
                etCie.setFocusable(false);
                btnEnviar.setEnabled(false);
            }
        }
    }

    /**
     * Whitespace counts as empty: "  " fails with the toast, while " J06" passes and is sent
     * untrimmed, because texto returns the raw text.
     */
    private boolean cieCargado() {
        if (texto(etCie).trim().isEmpty()) {
            Toast.makeText(getActivity(), "Ingrese el código CIE-10 para enviar.", Toast.LENGTH_SHORT).show();
            return false;
        }
        return true;
    }

    /**
     * Returns the raw text of the field, spaces included; callers trim only where they check for
     * emptiness.
     */
    private static String texto(EditText editText) {
        return editText.getText().toString();
    }
}
