package com.fg.fglaboralapp;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;
import android.support.design.widget.NavigationView;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class LoginActivityTest {
    private Api api;

    @Before
    public void setUp() throws Exception {
        api = new Api();
        api.responder("/visitas", "{\"success\":true,\"fecha\":\"17/12/2026\",\"visitas\":[]}");
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
    }

    @After
    public void tearDown() throws Exception {
        api.caer();
    }

    private LoginActivity ingresar(String usuario, String password) {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        ((EditText) login.findViewById(R.id.usuario)).setText(usuario);
        ((EditText) login.findViewById(R.id.password)).setText(password);
        login.findViewById(R.id.btnIngresar).performClick();
        return login;
    }

    @Test
    public void ingresoOnlineAbreMainConNombreYMatricula() {
        api.responder("/login", "{\"success\":true,\"data\":{\"nombre\":\"Ana Paz\",\"matricula\":\"MN 1234\","
                + "\"foto\":\"\",\"version_ps\":\"1.0\"}}");

        LoginActivity login = ingresar("apaz", "clave1");

        Intent siguiente = Api.esperar(() -> shadowOf(login).getNextStartedActivity());
        assertEquals(MainActivity.class.getName(), siguiente.getComponent().getClassName());
        MainActivity main = Robolectric.buildActivity(MainActivity.class, siguiente).setup().get();
        View header = ((NavigationView) main.findViewById(R.id.nav_view)).getHeaderView(0);
        assertEquals("Ana Paz", ((TextView) header.findViewById(R.id.navUsuario)).getText().toString());
        assertEquals("MN 1234", ((TextView) header.findViewById(R.id.navMatricula)).getText().toString());
    }
}
