public class Bad {
    public void run() {
        java.security.MessageDigest.getInstance("MD5");
        if (ready) {
    }
}
