package com.fg.fglaboralapp;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v7.app.AlertDialog;
import android.util.Base64;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.fg.fglaboralapp.controller.SQLiteHelper;
import com.fg.fglaboralapp.models.Visita;
import com.fg.fglaboralapp.utils.AppConfig;
import com.fg.fglaboralapp.utils.FormatDates;
import com.fg.fglaboralapp.utils.ManageSharedPreferences;
import com.github.gcacace.signaturepad.views.SignaturePad;

import java.io.ByteArrayOutputStream;

/**
 * Screen for a visit where the worker is at home. Estado 1 is editable and can be saved (Sin
 * CIE-10) or sent; estado 2 lets the CIE-10, motivo and observaciones be completed and sent; estado
 * 3 shows everything stored read-only.
 */
public class EnDomicilioFragment extends Fragment {
    private OnCargaListener onCargaListener;
    private TextView tvFecha;
    private EditText etMotivo, etObservaciones, etTrabaja, etVolver, etCitado, etEnCondiciones, etCie;
    private SignaturePad spFirma;
    private ImageView ivCertificado;
    private ImageButton ibTomarFoto;
    private ImageButton ibEliminarFoto;
    private Button btnGuardar;
    private Button btnEnviar;
    private Bitmap bitmap;
    private Visita visita;
    private Bundle bundle;

    public EnDomicilioFragment() {
        // Required empty public constructor
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_endomicilio, container, false);
        setHasOptionsMenu(true);

        tvFecha = (TextView) rootView.findViewById(R.id.edFechaHora);
        etMotivo = (EditText) rootView.findViewById(R.id.edMotivo);
        etObservaciones = (EditText) rootView.findViewById(R.id.edObservaciones);
        etTrabaja = (EditText) rootView.findViewById(R.id.edTrabaja);
        etVolver = (EditText) rootView.findViewById(R.id.edVolver);
        etCitado = (EditText) rootView.findViewById(R.id.edCitado);
        etEnCondiciones = (EditText) rootView.findViewById(R.id.edEnCondiciones);
        etCie = (EditText) rootView.findViewById(R.id.edCie);
        spFirma = (SignaturePad) rootView.findViewById(R.id.edFirma);
        ivCertificado = (ImageView) rootView.findViewById(R.id.edCertificado);
        ibTomarFoto = (ImageButton) rootView.findViewById(R.id.edTomarFoto);
        ibEliminarFoto = (ImageButton) rootView.findViewById(R.id.edEliminarFoto);
        btnGuardar = (Button) rootView.findViewById(R.id.btnGuardarEnDom);
        btnEnviar = (Button) rootView.findViewById(R.id.btnEnviarEnDom);

        // "visita" is the internal code; "fecha" the load time in milliseconds (estado 1 only).
        bundle = getArguments();
        if (bundle != null) {
            visita = traerVisita();
            if (visita.getEstado() == 1) {
                tvFecha.setText(FormatDates.GetStringDate(bundle.getLong("fecha")));
            } else {
                tvFecha.setText(visita.getFechaHora());
            }
        }
        return rootView;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        if (visita.getEstado() == 1) {
            ibTomarFoto.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    startActivityForResult(new Intent(MediaStore.ACTION_IMAGE_CAPTURE), 100);
                }
            });
            ibEliminarFoto.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    bitmap = null;
                    ivCertificado.setImageBitmap(null);
                }
            });
            btnGuardar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Saved without sending: the visit waits in Sin CIE-10 (estado 2).
                    onCargaListener.onGuardarClicked(visita.getCodigoInterno(), texto(etMotivo), texto(etObservaciones),
                            texto(etTrabaja), texto(etVolver), texto(etCitado), texto(etEnCondiciones), texto(etCie),
                            1, 2, firma(), aBase64(bitmap));
                    mostrarComprobante();
                }
            });
            btnEnviar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (cieCargado()) {
                        onCargaListener.onEnviarClicked(visita.getCodigoInterno(), texto(etMotivo), texto(etObservaciones),
                                texto(etTrabaja), texto(etVolver), texto(etCitado), texto(etEnCondiciones), texto(etCie),
                                1, firma(), aBase64(bitmap));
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
            if (visita.getFirmaDigital() != null && !visita.getFirmaDigital().isEmpty()) {
                spFirma.setSignatureBitmap(deBase64(visita.getFirmaDigital()));
            }
            if (visita.getImgCertificado() != null && !visita.getImgCertificado().isEmpty()) {
                ivCertificado.setImageBitmap(deBase64(visita.getImgCertificado()));
            }
            etTrabaja.setFocusable(false);
            etVolver.setFocusable(false);
            etCitado.setFocusable(false);
            etEnCondiciones.setFocusable(false);
            spFirma.setEnabled(false);
            ibTomarFoto.setEnabled(false);
            ibEliminarFoto.setEnabled(false);
            btnGuardar.setEnabled(false);

            if (visita.getEstado() == 2) {
                // Completing the CIE-10 sends the visit (estado 3).
                btnEnviar.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (cieCargado()) {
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
     * With no data the camera was cancelled and the current photo stays.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (data != null && data.getExtras() != null) {
            bitmap = (Bitmap) data.getExtras().get("data");
            if (bitmap != null) {
                ivCertificado.setImageBitmap(bitmap);
            }
        }
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        onCargaListener = (OnCargaListener) activity;
    }

    private boolean cieCargado() {
        if (texto(etCie).trim().isEmpty()) {
            Toast.makeText(getActivity(), "Ingrese el código CIE-10 para enviar.", Toast.LENGTH_SHORT).show();
            return false;
        }
        return true;
    }

    private String texto(EditText editText) {
        return editText.getText().toString();
    }

    private String firma() {
        return spFirma.isEmpty() ? null : aBase64(spFirma.getSignatureBitmap());
    }

    /**
     * PNG in Base64 with the DEFAULT flag, as NoRespondeFragment stores its photo; null for no
     * image.
     */
    private String aBase64(Bitmap imagen) {
        if (imagen == null) {
            return null;
        }
        ByteArrayOutputStream bos = new ByteArrayOutputStream();
        imagen.compress(Bitmap.CompressFormat.PNG, 100, bos);
        return Base64.encodeToString(bos.toByteArray(), Base64.DEFAULT);
    }

    private Bitmap deBase64(String imagen) {
        byte[] bytes = Base64.decode(imagen, Base64.DEFAULT);
        return BitmapFactory.decodeByteArray(bytes, 0, bytes.length);
    }

    /**
     * Not cancelable: Aceptar returns result 100 and closes the host activity.
     */
    private void mostrarComprobante() {
        AlertDialog.Builder dialogo1 = new AlertDialog.Builder(getActivity());
        dialogo1.setMessage("Visita actualizada con éxito. Su número de comprobante es " + visita.getCodigoInterno());
        dialogo1.setCancelable(false);
        dialogo1.setPositiveButton("Aceptar", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialogo1, int id) {
                getActivity().setResult(100, new Intent());
                getActivity().finish();
            }
        });
        dialogo1.show();
    }

    private Visita traerVisita() {
        SQLiteHelper conn = new SQLiteHelper(getActivity(), "DBFG", null, AppConfig.DB_VERSION);
        SQLiteDatabase db = conn.getReadableDatabase();
        return conn.obtenerVisita(db, bundle.getInt("visita"), ManageSharedPreferences.getUser(getActivity()));
    }
}
