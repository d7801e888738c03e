/*
 * Builds HTTP form data and reads simple tagged responses. urlEncode percent-encodes every
 * character except ASCII letters and digits, and buildQuery uses it to join name/value pairs.
 * getPlatformName assembles a device identifier from system properties, checking Motorola-style
 * values first and Siemens-style values last. extractTagContent returns the text inside the first
 * matching tag of a response.
 */
package unnamed;

public final class HttpUtils {

    /**
     * Codifica a formato Url un string
     * @param s string
     * @return string codificado
     */
    private static String urlEncode( String s ) {
        if ( s != null ) {
            int c;
            StringBuffer buf = new StringBuffer();
            int i = 0;
            try {
                // The loop has no end test: once i passes the last character, charAt throws, the
                // catch below swallows it, and the buffer built so far is returned.
                while ( true ) {
                    // Get character
                    c = s.charAt( i++ );
                    if ( ( c >= '0' && c <= '9' ) || ( c >= 'A' && c <= 'Z' ) ||
                         ( c >= 'a' && c <= 'z' ) ) {
                        buf.append( ( char ) c );
                    } else {
                        // Non alphanumeric, must be converted to %XX, one for each UTF-8 byte
                        byte[] bytes = ( c >= 0xD800 && c <= 0xDBFF ? s.substring( i - 1, ++i ) : String.valueOf( ( char ) c ) ).getBytes( "UTF-8" );
                        for ( int j = 0; j < bytes.length; j++ ) {
                            c = bytes[j] & 0xff;
                            buf.append( "%" );
                            // Each byte is padded to two lowercase hex digits, so a space (32)
                            // gives "%20" and a newline (10) gives "%0a".
                            if ( c <= 15 ) {
                                buf.append( "0" );
                            }
                            buf.append( Integer.toHexString( c ) );
                        }
                    }
                }
            } catch ( Exception e ) {
                // No more characters
            }
            return buf.toString();
        }
        return null;
    }

    /**
     * Encodes data parameters, creating a UrlEncoded String (www-urlencoded)
     * @param fields array of pairs where the first component is the name and the second the value
     * @return url encoded string
     */
    public static String buildQuery( String[][] fields ) {
        String urlEncoded = "";
        for ( int i = 0; i < fields.length; i++ ) {
            // Pairs with a null name or value are skipped entirely.
            if ( fields[i][0] != null && fields[i][1] != null ) {
                // Every kept pair ends with "&", so {{"a","1"},{"b c","2"}} gives "a=1&b%20c=2&"
                // and callers must drop the last character; an empty array gives "".
                urlEncoded += urlEncode( fields[i][0] ) + "=" + urlEncode( fields[i][1] ) + "&";
            }
        }
        return urlEncoded;
    }

    /**
     * Obtiene el tipo de plataforma
     * @return plataforma del celular
     */
    public static String getPlatformName() {
        String plat;
        String mod;
        String fw;

        plat = System.getProperty( "microedition.platform" );
        mod = System.getProperty( "device.model" );
        fw = System.getProperty( "device.software.version" );

        if ( plat == null ) {
            plat = "Motorola";
        }

        // Verifica plataforma
        if ( plat.startsWith( "j2me" ) ) {
            if ( mod != null && mod.startsWith( "wtk-emulator" ) ) {
                plat = mod;
                return plat;
            } else if ( mod != null && fw != null ) {
                plat="Motorola";
            }  else {
                String hostname = System.getProperty( "microedition.hostname" );

                if ( hostname != null ) {
                    plat = "Motorola-EZX";
                    if ( mod != null ) {
                        hostname = mod;
                    }
                    if ( hostname.indexOf( "(none)" ) < 0 ) {
                        plat += "/" + hostname;
                    }
                    return plat;
                }
            }
        }
        
        if ( plat.startsWith( "Moto" ) ) { // Motorola
            // device.model no obligatory
            if ( mod == null ) {
                mod = System.getProperty( "funlights.product" );
            }

            // For example model "V3" and firmware "R1" give "Motorola-V3//R1".
            if ( mod != null ) plat = "Motorola-" + mod;

            // device.software.version
            fw = System.getProperty( "device.software.version" );
            if ( fw != null ) plat += "//" + fw;
        }

        // Either Siemens test replaces any Motorola-style value built above, rebuilding it from
        // the raw platform property.
        if ( plat.indexOf( "SIE" ) > -1 ) {
            plat = System.getProperty( "microedition.platform" ) + " (NSG)";
        } else if ( System.getProperty( "com.siemens.OSVersion" ) != null ) {
            plat = "SIE-" + System.getProperty( "microedition.platform" ) + "/" + System.getProperty( "com.siemens.OSVersion" );
        }

        return plat;
    }

    
    public static String extractTagContent(String tagToFind, String htmlText) {
        String tagContent = "";
        int openTagIndex = 0;
        int closeTagIndex = 0;

        String openTag = "<" + tagToFind;
        String closeTag = "</" + tagToFind + ">";
        
        // Encuentra posicion para la etiqueta de apertura
        if ((openTagIndex =  htmlText.indexOf(openTag)) >= 0 ) {
            // Content starts after the first ">" following "<tag", so attributes are skipped. For
            // "<userID a='1'>42</userID>" the result is "42".
            if ( (openTagIndex =  htmlText.indexOf(">", openTagIndex)) > 0) {
                // Encuentra posicion para la etiqueta de cierre
                if ((closeTagIndex =  htmlText.indexOf(closeTag, openTagIndex)) > 0) {
                    tagContent = htmlText.substring(openTagIndex + 1, closeTagIndex);
                }
            }
        }
        // Returns "" if the opening tag, its ">" or the closing tag is not found.
        return tagContent;
    }
}
