package com.fg.fglaboralapp;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.v4.app.Fragment;
import android.support.v7.app.AlertDialog;
import android.util.Base64;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.fg.fglaboralapp.controller.SQLiteHelper;
import com.fg.fglaboralapp.models.Visita;
import com.fg.fglaboralapp.utils.AppConfig;
import com.fg.fglaboralapp.utils.FormatDates;
import com.fg.fglaboralapp.utils.ManageSharedPreferences;
import com.github.gcacace.signaturepad.views.SignaturePad;

import java.io.ByteArrayOutputStream;

/**
 * What the En domicilio and Ausente screens share: the visit from the arguments, a photo taken with
 * the camera app, a signature, and the receipt dialog.
 */
public abstract class FotoFirmaFragment extends Fragment {
    protected OnCargaListener onCargaListener;
    protected Visita visita;
    protected ImageView ivFoto;
    protected Bitmap bitmap;

    /**
     * Arguments: "visita" is the internal code; "fecha" the load time in milliseconds, shown while
     * the visit is in estado 1. Other estados show the stored fechaHora.
     */
    protected void cargarVisita(TextView tvFecha) {
        Bundle bundle = getArguments();
        if (bundle != null) {
            SQLiteHelper conn = new SQLiteHelper(getActivity(), "DBFG", null, AppConfig.DB_VERSION);
            SQLiteDatabase db = conn.getReadableDatabase();
            visita = conn.obtenerVisita(db, bundle.getInt("visita"), ManageSharedPreferences.getUser(getActivity()));
            if (visita.getEstado() == 1) {
                tvFecha.setText(FormatDates.GetStringDate(bundle.getLong("fecha")));
            } else {
                tvFecha.setText(visita.getFechaHora());
            }
        }
    }

    /**
     * Estado 1: the camera button asks the camera app for a photo, the delete button drops it.
     * Otherwise both are disabled and the stored photo and signature are shown.
     */
    protected void prepararFoto(ImageButton ibTomarFoto, ImageButton ibEliminarFoto, String fotoGuardada,
                                SignaturePad spFirma) {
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
        } else {
            if (fotoGuardada != null && !fotoGuardada.isEmpty()) {
                ivFoto.setImageBitmap(deBase64(fotoGuardada));
            }
            if (visita.getFirmaDigital() != null && !visita.getFirmaDigital().isEmpty()) {
                spFirma.setSignatureBitmap(deBase64(visita.getFirmaDigital()));
            }
            ibTomarFoto.setEnabled(false);
            ibEliminarFoto.setEnabled(false);
            spFirma.setEnabled(false);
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
     * The signature as PNG in Base64, or null when nothing was signed.
     */
    protected static String firma(SignaturePad spFirma) {
        return spFirma.isEmpty() ? null : aBase64(spFirma.getSignatureBitmap());
    }

    /**
     * PNG in Base64 with the DEFAULT flag, as NoRespondeFragment stores its photo; null for no
     * image.
     */
    protected static String aBase64(Bitmap imagen) {
        if (imagen == null) {
            return null;
        }
        ByteArrayOutputStream bos = new ByteArrayOutputStream();
        imagen.compress(Bitmap.CompressFormat.PNG, 100, bos);
        return Base64.encodeToString(bos.toByteArray(), Base64.DEFAULT);
    }

    private static Bitmap deBase64(String imagen) {
        byte[] bytes = Base64.decode(imagen, Base64.DEFAULT);
        return BitmapFactory.decodeByteArray(bytes, 0, bytes.length);
    }

    /**
     * Not cancelable: Aceptar returns result 100 and closes the host activity.
     */
    protected void mostrarComprobante() {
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
}
