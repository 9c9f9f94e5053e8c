package com.j_spaces.core.filters;

import java.io.File;
import java.io.IOException;
import java.io.Reader;
import java.io.Writer;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Map;
import java.util.Properties;
import java.util.concurrent.ConcurrentHashMap;

import com.j_spaces.kernel.Environment;

/**
 * The user accounts, held in memory and stored in a file under the home directory. The file is a
 * properties file with one line a user: {@code user=encrypted password,roles,hidden}.
 */
public class MemoryRealm {

    /** The accounts by user name. */
    public final Map<String, GenericPrincipal> m_userPrincipal = new ConcurrentHashMap<String, GenericPrincipal>();

    private File file;

    /**
     * @return the resource URL, relative to the home directory, of the user file of that name
     */
    public static String getResourceUrl(String name) {
        return "/config/security/" + name + ".users";
    }

    /**
     * @return the file path, relative to the root directory, that a resource URL names
     */
    public static String getUrlPath(String url) {
        return url.replace('/', File.separatorChar);
    }

    /**
     * @return the root directory of the files under that home directory
     */
    public static String getRootDir(String homeDirectory) {
        return new File(homeDirectory).getAbsolutePath();
    }

    /**
     * Creates the empty user file that the info's URL names, under the home directory.
     */
    public void createFile(FiltersInfo info) throws IOException {
        File created = new File(getRootDir(Environment.getHomeDirectory()) + getUrlPath(info.paramURL));
        created.getParentFile().mkdirs();
        created.createNewFile();
    }

    /**
     * Loads the accounts of the user file at that path.
     */
    public void init(String filePath, String containerName) throws IOException {
        file = new File(filePath);
        Properties users = new Properties();
        try (Reader reader = Files.newBufferedReader(file.toPath(), StandardCharsets.UTF_8)) {
            users.load(reader);
        }
        for (String user : users.stringPropertyNames()) {
            String[] fields = users.getProperty(user).split(",", -1);
            GenericPrincipal principal = new GenericPrincipal(user, fields[0]);
            principal.setRoles(fields[1].isEmpty() ? new String[0] : fields[1].split(" "));
            principal.hidden = Boolean.parseBoolean(fields[2]);
            m_userPrincipal.put(user, principal);
        }
    }

    /**
     * Writes every account to the user file, replacing what it held.
     */
    public synchronized void flush() throws IOException {
        Properties users = new Properties();
        for (GenericPrincipal principal : m_userPrincipal.values()) {
            users.setProperty(principal.getUserName(), principal.getPassword() + "," + String.join(" ", principal.getRoles()) + "," + principal.isHidden());
        }
        try (Writer writer = Files.newBufferedWriter(file.toPath(), StandardCharsets.UTF_8)) {
            users.store(writer, "user=encrypted password,roles,hidden");
        }
    }

    public boolean deleteFile() {
        return file.delete();
    }

    public boolean containsUserAccount(String user) {
        return m_userPrincipal.containsKey(user);
    }

    public GenericPrincipal getUserAccount(String user) {
        return m_userPrincipal.get(user);
    }

    public void addUserAccount(GenericPrincipal principal) {
        m_userPrincipal.put(principal.getUserName(), principal);
    }

    public void updateUserAccount(GenericPrincipal principal) {
        addUserAccount(principal);
    }

    public void removeUserAccount(String user) {
        m_userPrincipal.remove(user);
    }

    /**
     * @return the account, if the encrypted password is its own
     * @throws SecurityException if it is not
     */
    public GenericPrincipal authenticate(String user, String encryptedPassword) {
        GenericPrincipal principal = m_userPrincipal.get(user);
        if (principal == null || !principal.getPassword().equals(encryptedPassword)) {
            throw new SecurityException("Wrong password for user [" + user + "]");
        }
        return principal;
    }
}
