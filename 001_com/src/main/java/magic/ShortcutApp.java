/*
 * Pairs each helper APK with the package it installs and the package it opens inside the docker.
 * findAvatarPackage maps a helper package back to the package it opens.
 */
package magic;

/**
 * The apps that get a launcher shortcut through a small helper app. Each helper APK ships in the
 * assets under shortcuts/apkName; once installed, its launcher icon opens the avatar app inside the
 * docker.
 */
public enum ShortcutApp {
    WECHAT("shortcut4wechat.apk", "com.qihoo.magic.xposed.shortcut4wechat", "com.tencent.mm"),
    QQ("shortcut4qq.apk", "com.qihoo.magic.xposed.shortcut4qq", "com.tencent.mobileqq");

    /** File name of the helper APK, under assets/shortcuts. */
    public final String apkName;
    /** Package of the helper app. */
    public final String shortcutPackage;
    /** Package of the app the helper opens inside the docker. */
    public final String avatarPackage;

    ShortcutApp(String apkName, String shortcutPackage, String avatarPackage) {
        this.apkName = apkName;
        this.shortcutPackage = shortcutPackage;
        this.avatarPackage = avatarPackage;
    }

    /**
     * The app opened by the helper app with this package name, or null for any other package.
     */
    public static String findAvatarPackage(String shortcutPkg) {
        // A linear scan in declaration order over the two entries. A null or unknown name matches
        // none, because String.equals is false for it. Passing an avatar package, such as the one
        // in the WECHAT entry, also yields null, since only helper packages are compared.
        for (ShortcutApp app : values()) {
            if (app.shortcutPackage.equals(shortcutPkg)) {
                return app.avatarPackage;
            }
        }
        return null;
    }
}
