package unnamed;

import com.daldevan.motor0.Principal;

/**
 * Envia el usuario y la clave al servidor para autenticarse y obtener los vehiculos
 */
public final class LoginSender implements Runnable {
    private Principal principal = null;
    private HttpPostTask request = null;
    private String vehicles = null;

    /**
     * Constructor
     * @param principal pantalla principal con los campos de usuario y clave
     */
    public LoginSender( Principal principal ) {
        this.principal = principal;
    }

    /**
     * En un thread se envian las credenciales al servidor mientras se actualiza
     * el progreso en pantalla. Luego de esto se muestra la pantalla con el resultado.
     */
    public synchronized void run() {
        String dataPost;
        Thread task = null;
        String[][] fields = new String[2][2];
        String result;
        
        principal.alertMode = 2;

        fields[0][0] = "data[User][name]";
        fields[0][1] = principal.userField.getString();

        fields[1][0] = "data[User][password]";
        fields[1][1] = principal.passwordField.getString();

        dataPost = HttpUtils.buildQuery(fields);
        // buildQuery leaves a trailing "&" after the last pair; this drops it.
        dataPost = dataPost.substring(0, dataPost.length()-1);

        // Envia consulta al servidor
        request = new HttpPostTask( AppConfig.baseUrl + AppConfig.loginPath, dataPost, 0 );

        task = new Thread( request );

        // Inicia thread
        task.start();

        try {
            // Mientras se ejecuta el thread actualiza pantalla
            while ( task.isAlive() ) {
                principal.progressGauge.setLabel( request.progressText );
                // wait needs this object's monitor, which the synchronized run provides; the
                // monitor is released during each pause.
                wait( 1000 ); // Espera 1 segundo
            }
        } catch ( InterruptedException e ) {
            e.printStackTrace();
        }

        // Only status 2 stores the tokens and sets vehicles; otherwise showLoginResult receives
        // null vehicles.
        if( request.status == 2 ) {
            // Guarda tokens de autenticacion y respuesta html con vehiculos
            saveSession();
        } else {
            // Refresca pantalla
            principal.alertMode = request.status;
        }
        result = request.message + "\n" + request.errorMessage;

        principal.showLoginResult( result, vehicles );
    }

    /**
     * Cuando satisfactoriamente se verifica la autenticaci&oacute;n este metodo extrae de las
     * respuestas html los tokens de autenticaci&oacute;n y los almacena en la memoria local
     */
    private void saveSession() {
        AppConfig.session.put( "userID", HttpUtils.extractTagContent("userID", request.response) );
        AppConfig.session.put( "userHash", HttpUtils.extractTagContent("userHash", request.response) );

        // Extrae de la respuesta la lista de vehiculos
        this.vehicles =  HttpUtils.extractTagContent("vehicles", request.response);
    }
}
