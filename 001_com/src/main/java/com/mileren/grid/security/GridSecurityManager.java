package com.mileren.grid.security;

import com.mileren.grid.security.exception.AuthenticationException;
import com.mileren.grid.security.exception.NamingException;
import com.j_spaces.core.filters.FiltersInfo;
import com.j_spaces.core.filters.GenericPrincipal;
import com.j_spaces.core.filters.MemoryRealm;
import com.j_spaces.kernel.ClassLoaderHelper;
import com.j_spaces.kernel.DesEncrypter;
import com.j_spaces.kernel.Environment;
import com.j_spaces.kernel.ResourceLoader;

import java.net.URL;
import java.rmi.RemoteException;
import java.util.HashMap;
import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Implementation of a secured service.
 * 
 */
public class GridSecurityManager implements SecuredService {

    private static final Logger logger = Logger.getLogger("com.mileren.grid.security");
    private final MemoryRealm userAccounts;

    /** The system property naming the password of the super user that a new store enrols. */
    public static final String ADMIN_PASSWORD_PROPERTY = "grid.admin.password";

    public GridSecurityManager() throws Exception {
	boolean newlyCreatedSecurityFile = false;
	userAccounts = (MemoryRealm) ClassLoaderHelper.loadClass("com.j_spaces.core.filters.MemoryRealm").newInstance();
	String url = MemoryRealm.getResourceUrl("default-users");
	String urlPath = MemoryRealm.getUrlPath(url);
	String rootDir = MemoryRealm.getRootDir(Environment.getHomeDirectory());
	String fileURL = rootDir + urlPath;

	URL securityFileURL = ResourceLoader.getResourceURL(urlPath, rootDir);
	if (securityFileURL != null) {
	    fileURL = securityFileURL.toURI().getPath();
	} else {
	    final FiltersInfo info = new FiltersInfo();
	    info.paramURL = url;
	    userAccounts.createFile(info);
	    newlyCreatedSecurityFile = true;
	    securityFileURL = ResourceLoader.getResourceURL(urlPath, rootDir);
	    if (securityFileURL != null) {
		    fileURL = securityFileURL.toURI().getPath();
	    }
	}
	userAccounts.init(fileURL, "dummyContainerName");
	if (newlyCreatedSecurityFile) {
	    addSuperUser();
	}
	if (logger.isLoggable(Level.FINE)) {
	    logger.fine("Initialized with: " + userAccounts.m_userPrincipal);
	}
    }

    /**
     * Adds a super user with full credentials, unless it already exists.
     * 
     * @throws Exception
     *             In case of a security errors that may occur.
     */
    private void addSuperUser() throws Exception {
	String superUser = "gsadmin";
	String superUserPassword = System.getProperty(ADMIN_PASSWORD_PROPERTY, "gsadmin");
	if (userAccounts.containsUserAccount(superUser)) {
	    return;
	}
	this.add(superUser, superUserPassword, Credentials.FULL);
    }

    /**
     * Converts a {@link Credentials} into their {@link String} representation to be stored.
     * 
     * @param credentials
     *            The credentials.
     * @return String[] representation of credentials.
     */
    private static String[] convertCredentialsToRoles(final Credentials credentials) {
	String[] roles = null;
	switch (credentials) {
	case NONE:
	    roles = new String[0];
	    break;
	case READ_ONLY:
	    roles = new String[] { String.valueOf('R') };
	    break;
	case FULL:
	    roles = new String[] { String.valueOf('A') };
	    break;
	}
	return roles;
    }

    /**
     * Converts a {@link String} of roles representation into the {@link Credentials}.
     * Only the first role is taken into account.
     * 
     * @param roles
     *            The roles to be converted.
     * @return Credentials representation of roles.
     */
    private static Credentials convertRolesToCredentials(final String[] roles) {
	for (String role : roles) {
	    if (role.equalsIgnoreCase(String.valueOf('A'))) {
		return Credentials.FULL;
	    }
	    if (role.equalsIgnoreCase(String.valueOf('R'))) {
		return Credentials.READ_ONLY;
	    }
	    return Credentials.NONE;
	}
	return Credentials.NONE;
    }

    /**
     * Writes all cached users to the file (replacing its previous content).
     * 
     * @param user
     *            The user reported in case of failure.
     * 
     * @throws RemoteException
     *             In case of flush exception.
     */
    private void flush(final String user) throws RemoteException {
	try {
	    userAccounts.flush();
	} catch (final Exception e) {
	    if (logger.isLoggable(Level.WARNING)) {
		logger.log(Level.WARNING, "Failed to write into file with user [" + user + "]", e);
	    }
	    throw new RemoteException("Failed to enroll user: " + user, e);
	}
    }

    /**
     * Adds a new user to the system.
     * 
     * @param user
     *            The user to add.
     * 
     * @param password
     *            The user's password.
     * 
     * @param credentials
     *            The credentials to grant the user with on a successful enrollment.
     * 
     * @throws com.mileren.grid.security.exception.SecurityException
     *             Thrown in case of General Security error which denies the add.
     * @throws RemoteException
     *             Thrown in case of in network problem.
     */
    public void add(final String user, final String password, final Credentials credentials) throws com.mileren.grid.security.exception.SecurityException, RemoteException {
	if (userAccounts.containsUserAccount(user)) {
	    throw new NamingException("Failed to enroll user [" + user + "] - duplicate.");
	}
	final String encryptedPassword = DesEncrypter.getInstance().encrypt(password);
	final GenericPrincipal principal = new GenericPrincipal(user, encryptedPassword);
	principal.setRoles(convertCredentialsToRoles(credentials));
	userAccounts.addUserAccount(principal);
	flush(user);
    }

    /**
     * Authenticates a previously added user.
     * 
     * @param user
     *            The user to authenticate.
     * 
     * @param password
     *            The password to authenticate with.
     * 
     * @return The credentials that were granted the authenticated user.
     * 
     * @throws com.mileren.grid.security.exception.SecurityException
     *             Thrown in case of General Security error which denies the authentication.
     * @throws RemoteException
     *             Thrown in case of in network problem.
     */
    public Credentials authenticate(final String user, final String password) throws com.mileren.grid.security.exception.SecurityException, RemoteException {
	if (!userAccounts.containsUserAccount(user)) {
	    throw new NamingException("Failed to authenticate user [" + user + "] - not enrolled.");
	}
	try {
	    final String encryptedPassword = DesEncrypter.getInstance().encrypt(password);
	    final GenericPrincipal principal = userAccounts.authenticate(user, encryptedPassword);
	    return convertRolesToCredentials(principal.getRoles());
	} catch (final Exception e) {
	    throw new AuthenticationException("Failed to authenticate user [" + user + "]", e);
	}
    }

    /**
     * {@inheritDoc}
     */
    public boolean isSecured() throws RemoteException {
	return true;
    }

    /**
     * Lists the users enrolled.
     * 
     * @return The user accounts information including the appropriate credentials settings.
     * 
     * @throws RemoteException
     *             Thrown in case of in network problem.
     */
    public Map<String, Credentials> list() throws RemoteException {
		final Map<String, Credentials> list = new HashMap<String, Credentials>();
		final Map<String, GenericPrincipal> principal = userAccounts.m_userPrincipal;
		for (GenericPrincipal g : principal.values()) {

			if (g.isHidden()) {
				continue;
			}
			String user = g.getUserName();
			Credentials credentials = convertRolesToCredentials(g.getRoles());
			list.put(user, credentials);
		}
		return list;
    }

    /**
     * Removes an enrolled user.
     * 
     * @param user
     *            The user to remove.
     * 
     * @throws com.mileren.grid.security.exception.SecurityException
     *             Thrown in case of General Security error which denies the removal.
     * @throws RemoteException
     *             Thrown in case of in network problem.
     */
    public void remove(final String user) throws com.mileren.grid.security.exception.SecurityException, RemoteException {
	if (!userAccounts.containsUserAccount(user)) {
	    throw new NamingException("Failed to remove user [" + user + "] - not enrolled.");
	}
	try {
	    userAccounts.removeUserAccount(user);
	} catch (final Exception e) {
	    throw new AuthenticationException("Failed to remove user [" + user + "]", e);
	}
	flush(user);
    }

    /**
     * Updates the roles assigned to a user.
     * 
     * @param user
     *            The user to grant with credentials to.
     * @param credentials
     *            The credentials to grant the user with.
     * 
     * @throws com.mileren.grid.security.exception.SecurityException
     *             Thrown in case of General Security error which denies the update.
     * @throws RemoteException
     *             Thrown in case of in network problem.
     */
    public void updateCredentials(String user, Credentials credentials) throws com.mileren.grid.security.exception.SecurityException, RemoteException {
	final GenericPrincipal principal = userAccounts.getUserAccount(user);
	if (principal == null) {
	    throw new NamingException("Failed to update user [" + user + "] - not enrolled.");
	}
	principal.setRoles(convertCredentialsToRoles(credentials));
	userAccounts.updateUserAccount(principal);
	flush(user);
    }

    /**
     * Updates the password of a previously added user.
     * 
     * @param user
     *            The user to update.
     * @param newPassword
     *            The new password to assign the user with.
     * 
     * @throws com.mileren.grid.security.exception.SecurityException
     *             Thrown in case of General Security error which denies the update.
     * @throws RemoteException
     *             Thrown in case of in network problem.
     */
    public void updatePassword(final String user, final String newPassword) throws com.mileren.grid.security.exception.SecurityException, RemoteException {
	final GenericPrincipal principal = userAccounts.getUserAccount(user);
	if (principal == null) {
	    throw new NamingException("Failed to update user [" + user + "] - not enrolled.");
	}
	final String encryptedPassword = DesEncrypter.getInstance().encrypt(newPassword);
	principal.setPassword(encryptedPassword);
	userAccounts.updateUserAccount(principal);
	flush(user);
    }

    /**
     * Tries to delete the file from the file system.
     * 
     */
    public boolean delete() {
	return userAccounts.deleteFile();
    }

}
