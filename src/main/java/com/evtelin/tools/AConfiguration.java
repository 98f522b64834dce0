package com.evtelin.tools;

import java.applet.Applet;
import java.awt.Color;
import java.lang.reflect.Field;

/**
 * Application tunables kept as public static fields so applyAppletConfig can set them by name
 * through reflection. BandwidthRegulator also rewrites progressiveDownloadOfJp2K and
 * progressiveClusterSize at run time.
 */
public class AConfiguration {
    /**
     * Indique si on peut envoyer le Jp2K progressivement
     */
    public static boolean progressiveDownloadOfJp2K = true;
    /**
     * Latence maximale du serveur
     */
    public static int maxServerLatency = 0;
    /**
     * Débit maximum simulé (en kilo octets / sec)
     */
    public static int simulatedLineSpeed = 0;
    /**
     * Taille minimum d'une grappe (en octets)
     */
    public static int progressiveClusterSize = 16384; // (2^14)
    /**
     * Nombre de threads pour le téléchargement en ligne
     */
    public static int nbCommunicationThreads = 4;
    /**
     * Indique qu'on attend la fin des threads de téléchargement en ligne avant de générer le travail (switch de debug)
     */
    public static boolean waitEndOfNetworkWorkerThreads = false;
    /**
     * Indique qu'on complète le code Jp2K avec des données vides
     */
    public static boolean extendJp2KCodeWithBlankData = true;
    /**
     * Indique que la tâche de décodage Jp2K ne doit démarrer qu'à l'affichage
     */
    public static boolean delayJp2kDecodingTillPainting = true;
    /**
     * Indique que la décompression jp2k peut se faire en tache de fond 
     */
    public static boolean decompressJp2kInBackground = true;
    /**
     * Fraction du code Jp2k à télécharger pour une image couleur
     */
    public static double colorImageJp2kCodeRatio = 0.25;
    /**
     * Fraction du code Jp2k à télécharger pour une image en niveaux de gris
     */
    public static double grayLevelImageJp2kCodeRatio = 0.5;
    /**
     * Indique qu'il faut décoder le jpeg au fur et à mesure de son chargement
     */
    public static boolean loadJpegAsDecodeOnTheFly = true;
    /**
     * Indique si on charge le texte d'une image
     */
    public static boolean loadOcrText = false;
    /**
     * Indique si on charge le texte OCR en tâche de fond
     */
    public static boolean loadOcrTextInBackground = true;
    /***
     * Indique qu'il faut charger les URLS depuis le ClassLoader
     */
    public static boolean tryToLoadUrlsThroughClassLoader = false;
    /**
     * Indique qu'il faut essayer d'utiliser ImageIO si disponible
     */
    public static boolean tryToUseImageIO = false;
    /**
     * Indique que la taille min des grappes est gérée dynamiquement
     */
    public static boolean regulateProgressiveClusterSize = false;
    /**
     * Indique qu'il faut afficher la zone de texte de l'OCR en utilisant un StyledTextPane
     */
    public static boolean useStyledTextForOcrTextPane = false;
    /**
     * Indique que toutes les coordonnées sont données relativement à une échelle "canonique"
     */
    public static boolean textCoordinatesAreRelative = false;
    /**
     * Échelle "canonique" des coordonnées de texte
     */
    public static int textCoordinatePseudoScale = 1;
    /**
     * Indique que tous les messages de log doivent être routés vers la console, même si Log4j est activé
     */
    public static boolean forceAllMessagesToConsole = false;
    /**
     * Indique que les points d'entrée sont affichés sur console
     */
    public static boolean showAppletEntryPointsToConsole = false;
    /**
     * Indique que l'application doit loguer via Log4j
     */
    public static boolean log4jEnabled = false;
    /**
     * Indique que l'application doit utiliser la Sonde
     */
    public static boolean sondeEnabled = false;
    /**
     * Indique que l'application doit utiliser le gestionnaire de mémoire
     */
    public static boolean useMemoryManager = true;
    /**
     * Indique que l'application doit faire appel au service de décompression à distance
     */
    public static boolean useNetworkServer = true;
    /**
     * Indique que l'application doit fermer le service de décompression à distance à sa fermeture
     */
    public static boolean sendCloseToServer = true;
    /***
     * Facteur de qualité de base
     */
    public static int qualityMode = 1;
    /**
     * Mode de fonctionnement par défaut
     */
    public static String modeDeFonctionnementParDefaut = "test";
    /***
     * Dimensions de base de l'image de preview
     */
    public static int previewWidth = 128;
    public static int previewHeight = 192;
    /***
     * Facteur d'échelle pour le preview
     */
    public static double previewScale = 1.0;
    /***
     * Dimensions de base de la vue réduite
     */
    public static int reducedViewWidth = 128;
    public static int reducedViewHeight = 192;
    /***
     * Facteur maximum pouvant être appliqué au zoom
     */
    public static double maxZoomFactor = 2.0;
    /***
     * Période de clignotement (en millisecondes)
     */
    public static int blinkMilliseconds = 500;
    /**
     * Résolution par défaut (dpi)
     */
    public static double defaultImageResolution = 300.0;
    /**
     * Couleur de fond d'écran
     */
    public static Color backgroundColor = new Color(230, 230, 255);
    /**
     * Couleur texte dans la liste
     */
    public static Color listTextColor = Color.BLACK;
    /**
     * Couleur de fond du preview
     */
    public static Color previewBackgroundColor = null;
    /**
     * Null by default, like previewBackgroundColor. A configN entry can set it as one decimal RGB
     * integer.
     */
    public static Color tbBackgroundColor = null;
    /**
     * Indique que la dialogue de paramètres page doit être affiché pour l'impression
     */
    public static boolean showPrintPageFormat = true;
    /**
     * Indique que les opérations peuvent s'exécuter en parallèle (séparées sur des threads différents)
     */
    public static boolean useNbOfProcessors = false;
    /**
     * URL du serveur
     */
    static String hostUrl = null;
    /**
     * Mode de fonctionnement
     */
    public static String mode = null;
    /**
     * Identification logique de la session de l'utilisateur
     */
    String sessionId = "";
    /**
     * Racine de site utilisée par getSiteUrl()
     */
    protected static final String siteRootSubstituteString = "http://site/root";

    /***
     * Retourne le chemin de base (vide par défaut)
     */
    public String getBasePath() {
        return ("");
    }

    /**
     * Mode applet
     * Applique les paramètres "configN" de l'applet (de la forme classe@champ=valeur) aux champs statiques désignés
     */
    public void applyAppletConfig() {
        // si mode applet
        Applet applet = CommonsContext.getApplet();
        // Only in applet mode. Without an applet, no field is changed.
        if (applet != null) {
            try {
                int index = 0;
                // Entries are read as config0, config1, and so on, and reading stops at the first
                // missing index. A gap in the numbering hides every later entry.
                while (true) {
                    // récupère une des valeurs spéciales
                    String spec = applet.getParameter("config" + index);
                    if (spec == null) {
                        // on s'arrête à la premier valeur indéfinie
                        return;
                    }
                    // analyse la spécification classe@champ=valeur
                    int atPos = spec.indexOf('@');
                    // The first '=' ends the field name, so the value itself may contain '='.
                    // Example: "com.evtelin.tools.AConfiguration@nbCommunicationThreads=8" gives
                    // class, field "nbCommunicationThreads" and value "8".
                    int eqPos = spec.indexOf('=');
                    // A malformed entry stops processing of all later entries, not just this one.
                    if ((atPos < 0) || (eqPos < 0)) {
                        System.out.println(spec + " : no comprendo");
                        return;
                    }
                    String className = spec.substring(0, atPos);
                    String fieldName = spec.substring(atPos + 1, eqPos);
                    String valueStr = spec.substring(eqPos + 1);
                    Class clazz = null;
                    // An empty class part, as in "@maxZoomFactor=4.0", targets the runtime class
                    // of this instance. getField also searches superclasses, so the static fields
                    // declared here are still found.
                    if (className != null && className.length() != 0) {
                        clazz = java.lang.Class.forName(className);
                    } else {
                        clazz = getClass();
                    }
                    if (clazz == null) {
                        System.out.println(spec + " : classe invalide");
                        return;
                    }
                    // An unknown or non-public field name throws NoSuchFieldException. That lands
                    // in the catch below and ends the loop.
                    Field field = clazz.getField(fieldName);
                    if (field == null) {
                        System.out.println(spec + " : field invalide");
                        return;
                    }
                    Class fieldType = field.getType();
                    System.out.println(spec + " : setting field '" + fieldType + "' to '" + valueStr + "'");
                    if (fieldType == boolean.class) {
                        // The Class object is passed as the target, which Field ignores for static
                        // fields, so only static fields can be set this way. Any value other than
                        // "true" (case-insensitive) gives false.
                        field.setBoolean(clazz, Boolean.valueOf(valueStr).booleanValue());
                    } else if (fieldType == byte.class) {
                        field.setByte(clazz, Byte.valueOf(valueStr).byteValue());
                    } else if (fieldType == short.class) {
                        // Parsed as an int and then narrowed, so "70000" wraps to 4464 instead of
                        // failing. byte uses Byte.valueOf, which throws when out of range.
                        field.setShort(clazz, Integer.valueOf(valueStr).shortValue());
                    } else if (fieldType == int.class) {
                        field.setInt(clazz, Integer.valueOf(valueStr).intValue());
                    } else if (fieldType == long.class) {
                        field.setLong(clazz, Long.valueOf(valueStr).longValue());
                    } else if (fieldType == float.class) {
                        field.setFloat(clazz, Float.valueOf(valueStr).floatValue());
                    } else if (fieldType == double.class) {
                        field.setDouble(clazz, Double.valueOf(valueStr).doubleValue());
                    } else if (fieldType == char.class) {
                        // Only the first character is used. An empty value throws and ends the
                        // loop.
                        field.setChar(clazz, valueStr.charAt(0));
                    } else if (fieldType == String.class) {
                        field.set(clazz, valueStr);
                    } else if (field.getType().toString().endsWith(".Color")) {
                        // The value is a decimal 0xRRGGBB integer, e.g. 15132415 gives (230, 230,
                        // 255). Hex notation is not accepted.
                        field.set(clazz, new Color(Integer.valueOf(valueStr).intValue()));
                    } else {
                        // An unsupported type is skipped, and processing continues with the next
                        // index.
                        System.out.println(spec + " : field type '" + fieldType + "' non reconnu !!!");
                    }
                    // passe à la valeur suivante
                    index++;
                }
            } catch (Throwable t) {
                // Any exception ends the loop. Entries already applied keep their new values.
                t.printStackTrace();
            }
        }
    }

    /**
     * Retourne l'URL complet à partir d'un chemin sous l'application
     */
    public String getSiteUrl(String relPath) {
        // relPath is joined with one slash, so a relPath that begins with '/' yields a double
        // slash.
        return siteRootSubstituteString + "/" + relPath;
    }

    /**
     * Hook pour passer d'un URL complet donné au téléchargement réel
     */
    public String getPassthroughUrl(String urlString) {
        // Returns the URL unchanged. loadNotice passes every notice URL through this before
        // fetching.
        return urlString;
    }
}
