package com.fg.fglaboralapp;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.location.Location;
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
import android.widget.CheckBox;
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
import com.fg.fglaboralapp.views.VisitasListener;
import com.github.gcacace.signaturepad.views.SignaturePad;

import java.io.ByteArrayOutputStream;
import java.util.List;

/**
 * Screen for a visit where the worker was absent: who answered, a photo and their signature. Estado
 * 1 is editable and is sent with the coordinates; estados 2 and 3 show what was stored read-only.
 */
public class AusenteFragment extends Fragment {
    private OnCargaListener onCargaListener;
    private TextView tvFecha;
    private EditText etNombre, etParentezco, etDocumento, etDescripcion;
    private CheckBox cbSeNiega;
    private ImageView ivFoto;
    private ImageButton ibTomarFoto;
    private ImageButton ibEliminarFoto;
    private SignaturePad spFirma;
    private Button btnEnviar;
    private Bitmap bitmap;
    private Visita visita;
    private Bundle bundle;

    public AusenteFragment() {
        // Required empty public constructor
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_ausente, container, false);
        setHasOptionsMenu(true);

        tvFecha = (TextView) rootView.findViewById(R.id.auFechaHora);
        etNombre = (EditText) rootView.findViewById(R.id.auNombre);
        etParentezco = (EditText) rootView.findViewById(R.id.auParentezco);
        etDocumento = (EditText) rootView.findViewById(R.id.auDocumento);
        cbSeNiega = (CheckBox) rootView.findViewById(R.id.auSeNiega);
        etDescripcion = (EditText) rootView.findViewById(R.id.auDescripcion);
        ivFoto = (ImageView) rootView.findViewById(R.id.auFoto);
        ibTomarFoto = (ImageButton) rootView.findViewById(R.id.auTomarFoto);
        ibEliminarFoto = (ImageButton) rootView.findViewById(R.id.auEliminarFoto);
        spFirma = (SignaturePad) rootView.findViewById(R.id.auFirma);
        btnEnviar = (Button) rootView.findViewById(R.id.btnEnviarAusente);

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
                    ivFoto.setImageBitmap(null);
                }
            });
            btnEnviar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    final String foto = aBase64(bitmap);
                    final String firma = spFirma.isEmpty() ? null : aBase64(spFirma.getSignatureBitmap());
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
                                onCargaListener.onEnviarClicked(visita.getCodigoInterno(), etNombre.getText().toString(),
                                        etParentezco.getText().toString(), etDocumento.getText().toString(),
                                        cbSeNiega.isChecked(), etDescripcion.getText().toString(), foto, 3, firma,
                                        location.getLatitude() + "," + location.getLongitude());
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
            if (visita.getImgAusente() != null && !visita.getImgAusente().isEmpty()) {
                ivFoto.setImageBitmap(deBase64(visita.getImgAusente()));
            }
            if (visita.getFirmaDigital() != null && !visita.getFirmaDigital().isEmpty()) {
                spFirma.setSignatureBitmap(deBase64(visita.getFirmaDigital()));
            }
            etNombre.setFocusable(false);
            etParentezco.setFocusable(false);
            etDocumento.setFocusable(false);
            etDescripcion.setFocusable(false);
            cbSeNiega.setEnabled(false);
            spFirma.setEnabled(false);
            ibTomarFoto.setEnabled(false);
            ibEliminarFoto.setEnabled(false);
            btnEnviar.setEnabled(false);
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
                ivFoto.setImageBitmap(bitmap);
            }
        }
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        onCargaListener = (OnCargaListener) activity;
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
