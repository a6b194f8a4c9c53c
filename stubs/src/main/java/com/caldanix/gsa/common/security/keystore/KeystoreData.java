// Stand-in for the maker's security library (com.caldanix.gsa.common.security.keystore): a key store file with its password and type.
package com.caldanix.gsa.common.security.keystore;

import java.io.File;

public final class KeystoreData {
    private final File file;
    private final String password;
    private final String type;

    public KeystoreData(final File file, final String password, final String type) {
        this.file = file;
        this.password = password;
        this.type = type;
    }

    public File getFile() {
        return file;
    }

    public char[] getPassword() {
        return password == null ? null : password.toCharArray();
    }

    public String getType() {
        return type;
    }

    @Override
    public String toString() {
        return "KeystoreData( " + file + ", " + type + " )";
    }
}
