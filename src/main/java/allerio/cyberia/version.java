package allerio.cyberia;

/**
 * Prints the build version string.
 */
public class version {
    /**
     * Not final, so other code can reassign it before main prints it.
     */
    public static String version_ = "Ejemplo Sistemas - Mayo 28 de 2024 - Version 1.3";

    public static void main(String[] args) {
        System.out.println(version_);
    }
}
