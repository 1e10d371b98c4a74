package app.mods.mine.furniture;

public interface Constants {

    String APPMETRICA_ID = "YOUR_APPMETRICA_API_KEY";                                      //ID Appmetrica

    /**
     * Plain HTTP address that ends with a slash before any appended path. The system property
     * addons.url points it at another server.
     */
    String http = System.getProperty("addons.url", "http://203.0.113.10/ftp/addons/");                                                 //base URL of the addons
}
