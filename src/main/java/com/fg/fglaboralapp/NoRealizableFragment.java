/*
 * Records a visit as not realizable. onCreateView loads the visit from SQLite using the id in the
 * fragment arguments. onViewCreated then builds one of two forms from its estado: an editable form
 * for estado 1, or a read-only copy of the stored notes and photo for estado 2 or 3. Sending
 * encodes the optional photo as Base64 PNG and asks the host for coordinates. With a location, it
 * hands everything to the host with mode 2 and shows a receipt dialog that finishes the activity.
 * The host activity must implement OnCargaListener, and onCreateView must fill the view fields and
 * visita before onViewCreated reads them.
 */
package com.fg.fglaboralapp;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.location.Location;
import android.os.Build;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v7.app.AlertDialog;
import android.util.Base64;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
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
import com.fg.fglaboralapp.views.VisitasListener;

import java.io.ByteArrayOutputStream;
import java.util.Date;
import java.util.List;

public class NoRealizableFragment extends Fragment {

    private OnCargaListener onCargaListener;
    private ImageView ivFoto;
    private Button btnEnviarNoRealizable;
    private EditText etObservaciones;
    /**
     * Photo last returned by the camera. It is null until a capture arrives or after the clear
     * button, and send then passes a null photo.
     */
    private Bitmap bitmap;
    private TextView tvFecha;
    /**
     * Set only for estado 1, from the "fecha" millis in the arguments, and used only to fill
     * tvFecha.
     */
    private Date fechaCarga;
    private Visita visita;
    /**
     * Fragment arguments; traerVisita reads the int "visita" from them and onCreateView reads the
     * long "fecha".
     */
    private Bundle bundle;
    private ImageButton ibTomarFoto;
    private ImageButton ibEliminarFoto;

    public NoRealizableFragment() {
        // Required empty public constructor
    }

    @Override
    public void onViewCreated(final View view, @Nullable Bundle savedInstanceState) {
        // Waits for a layout pass because ivFoto reports width and height 0 before layout, and the
        // stored image is scaled to the view's size.
        view.getViewTreeObserver().addOnGlobalLayoutListener(
                new ViewTreeObserver.OnGlobalLayoutListener() {

                    @Override
                    public void onGlobalLayout() {
                        if(visita.getEstado() == 2 || visita.getEstado() == 3){
                            // In estado 2 or 3 the listener removes itself, so the stored image is
                            // decoded only once. The removal method has a different name before
                            // Jelly Bean. In other estados the listener stays attached and does
                            // nothing on each layout.
                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN)
                                view.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                            else
                                view.getViewTreeObserver().removeGlobalOnLayoutListener(this);

                            if(visita.getImgNoRealizable() != null){
                                // The image is stretched to exactly w by h with no aspect ratio
                                // kept, so a 640x480 photo in a 300x300 view becomes 300x300.
                                int w = ivFoto.getWidth();
                                int h = ivFoto.getHeight();

                                // Decodes the Base64 text in the same DEFAULT flags that the send
                                // handler uses to encode.
                                byte[] imagen = Base64.decode(visita.getImgNoRealizable(), Base64.DEFAULT);
                                Bitmap i = BitmapFactory.decodeByteArray(imagen, 0, imagen.length);
                                ivFoto.setImageBitmap(Bitmap.createScaledBitmap(i,w,h,false));
                            }
                        }
                    }
                });
        // Only estado 1 gets click handlers. Estados 2 and 3 get a disabled form, and any other
        // estado leaves the controls active but with no listeners.
        if(visita.getEstado() == 1){
            ibTomarFoto.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent i = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                    // onActivityResult ignores both this request code and the result code and only
                    // checks the returned intent.
                    startActivityForResult(i, 100);
                }
            });

            ibEliminarFoto.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    bitmap = null;
                    // Clears the preview along with the field, so a later send carries no photo.
                    ivFoto.setImageBitmap(bitmap);
                }
            });


            btnEnviarNoRealizable.setOnClickListener(new View.OnClickListener() {
                // Kept on the listener instance and reset to null on each click, so a photo
                // cleared since the last send is not sent again.
                String foto;
                @Override
                public void onClick(View v) {
                    foto = null;
                    if(bitmap != null) {
                        ByteArrayOutputStream bos = new ByteArrayOutputStream();
                        // PNG is lossless, so the quality argument of 100 has no effect.
                        bitmap.compress(Bitmap.CompressFormat.PNG, 100, bos);
                        foto = Base64.encodeToString(bos.toByteArray(), Base64.DEFAULT);
                    }
                    // Coordinates arrive asynchronously through the listener, and only the
                    // Location callback acts. The list and boolean callbacks are left empty.
                    onCargaListener.onGetCoordenadas(new VisitasListener() {
                        @Override
                        public void OnFinished(List<Visita> lstVisita) {

                        }

                        @Override
                        public void OnFinished(boolean exito) {

                        }

                        @Override
                        public void OnFinished(Location location) {
                            if(location != null){
                                // Mode 2 stores the notes and photo in the no-realizable columns.
                                // Coordinates go as "lat,lng", e.g. -34.6 and -58.4 become
                                // "-34.6,-58.4".
                                onCargaListener.onEnviarClicked(visita.getCodigoInterno(),etObservaciones.getText().toString(),foto,2,
                                        location.getLatitude()+","+location.getLongitude());
                                // The dialog is not cancelable, so only Aceptar closes it; that
                                // sets result 100 and finishes the host activity.
                                AlertDialog.Builder dialogo1 = new AlertDialog.Builder(getActivity());
                                dialogo1.setMessage("Visita actualizada con éxito. Su número de comprobante es " +visita.getCodigoInterno());
                                dialogo1.setCancelable(false);
                                dialogo1.setPositiveButton("Aceptar", new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialogo1, int id) {
                                        Intent intent = new Intent();
                                        getActivity().setResult(100,intent);
                                        getActivity().finish();
                                    }
                                });
                                dialogo1.show();
                            }
                            else{
                                // Nothing is sent without a location, and the button stays active
                                // so the user can retry.
                                Toast.makeText(getActivity(),"No se pudieron obtener las coordenadas. Intente nuevamente.",Toast.LENGTH_SHORT).show();
                            }
                        }
                    });
                }
            });
        }
        else if(visita.getEstado() == 2 || visita.getEstado() == 3){
            // Read-only mode: buttons are disabled and the notes field can't take focus, so the
            // stored observations can't be edited.
            btnEnviarNoRealizable.setEnabled(false);
            ibEliminarFoto.setEnabled(false);
            ibTomarFoto.setEnabled(false);
            etObservaciones.setFocusable(false);
            etObservaciones.setText(visita.getObsNoRealizable());
        }
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_norealizable, container, false);
        setHasOptionsMenu(true);

        tvFecha = rootView.findViewById(R.id.norFechaHora);
        bundle = getArguments();
        // With no arguments, visita is never loaded and tvFecha keeps its layout text.
        if(bundle != null){
            visita = traerVisita();
            if(visita.getEstado() == 1){
                fechaCarga = new Date();
                // Bundle.getLong returns 0 when "fecha" is missing, which would show the epoch
                // start.
                fechaCarga.setTime(bundle.getLong("fecha"));
                tvFecha.setText(FormatDates.GetStringDate(fechaCarga.getTime()));
            }
            else if(visita.getEstado() == 2 || visita.getEstado() == 3) {
                // The stored date string is shown as is, without reformatting.
                tvFecha.setText(visita.getFechaHora());
            }
        }
        ivFoto = rootView.findViewById(R.id.noFoto);
        btnEnviarNoRealizable = rootView.findViewById(R.id.btnEnviarNoRealizable);
        etObservaciones = rootView.findViewById(R.id.noObservaciones);
        ibTomarFoto = rootView.findViewById(R.id.ibnTomarFoto);
        ibEliminarFoto = rootView.findViewById(R.id.ibnEliminarFoto);
        return rootView;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if(data!=null){
            // Without an output URI the camera returns only a small thumbnail bitmap in the "data"
            // extra. When data is null, the previous bitmap and preview stay.
            bitmap = (Bitmap) data.getExtras().get("data");
            if(bitmap!=null){
                ivFoto.setImageBitmap(bitmap);
            }
        }
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // Throws ClassCastException if the host activity does not implement OnCargaListener.
        onCargaListener = (OnCargaListener) activity;
    }

    /**
     * Reads the visit whose id is in the "visita" argument for the user saved in shared
     * preferences. It needs bundle to be set first.
     */
    private Visita traerVisita(){
        //Paso 1 - Conexión a la base de datos
        SQLiteHelper conn=new SQLiteHelper(getActivity(),"DBFG",null,AppConfig.DB_VERSION);
        SQLiteDatabase db=conn.getReadableDatabase();

        //Paso 2 - busco la visita
        return conn.obtenerVisita(db,bundle.getInt("visita"),ManageSharedPreferences.getUser(getActivity()));
    }
}
