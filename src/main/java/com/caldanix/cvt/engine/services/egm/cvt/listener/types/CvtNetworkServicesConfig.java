/*
 * Holds the network services settings as five nested sections (DNS, NTP, OCSP, SCEP and SSL), each
 * read from and written to XML through the annotations and XmlUnmarshaller. The Element
 * constructors let the unmarshaller fill fields from a parsed document, while the no-argument
 * constructors supply defaults. getInstance() loads the configuration file once and caches it in
 * currentConfig; the file loader falls back to defaults when the file is absent and rewrites the
 * file with defaults when it cannot be parsed. Callers merge an edited copy with update, which
 * reports whether anything changed, check it with validate, which returns the first error message
 * or an empty string, and write it with save, which needs the filename set by the file loader.
 */
package com.caldanix.cvt.engine.services.egm.cvt.listener.types;

import com.caldanix.cvt.core.types.CvtScreenInfo;

import java.io.File;
import java.util.concurrent.TimeUnit;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

import uber.core.utils.DirtyBitDetector;
import uber.prime.exceptions.UberException;
import uber.prime.logger.LoggerFacade;
import uber.prime.types.XmlContent;
import uber.prime.utils.ClassUtil;
import uber.prime.utils.FileUtil;
import uber.prime.utils.HashUtil;
import uber.prime.utils.UberEnvironment;
import uber.prime.utils.ValidateUtils;
import uber.prime.utils.W3CUtils;
import uber.prime.utils.jaxb.JaxbElement;
import uber.prime.utils.jaxb.JaxbElementAttributeAnnotation;
import uber.prime.utils.jaxb.JaxbElementObjectAnnotation;
import uber.prime.utils.jaxb.JaxbTransient;
import uber.prime.utils.xml.XmlUnmarshaller;

@JaxbElement(name = CvtNetworkServicesConfig.ELEMENT_NAME)
public final class CvtNetworkServicesConfig extends CvtScreenInfo {

  /**
   * Wraps a parse failure raised while building a configuration from XmlContent, so callers of
   * that getInstance overload handle one exception type.
   */
  public final static class CvtNetworkServicesConfigException extends UberException {

    private static final long serialVersionUID = 1L;

    CvtNetworkServicesConfigException(final Exception e) {
      super(e);
    }
  }

  /**
   * DNS section with a single required server-location attribute; equality, hash and update all
   * rest on that one string.
   */
  @JaxbElement(name = DnsServerConfig.ELEMENT_NAME2)
  public static class DnsServerConfig {

    public static final String ELEMENT_NAME2 = "dns-server-config";

    @JaxbElementAttributeAnnotation(name = "server-location", required = true)
    private String serverLocation;

    /**
     * Used when a fresh configuration is built from defaults; the Element constructor takes its
     * value from XML instead.
     */
    DnsServerConfig() {
      this.serverLocation = "something";
    }

    @ClassUtil.NewInstanceConstructor
    DnsServerConfig(final Element root) {

      // Cleared before unmarshalling, so the stored value comes from the XML and not from the
      // no-argument default.
      this.serverLocation = null;

      final XmlUnmarshaller unmarshaller = new XmlUnmarshaller();

      unmarshaller.unmarshall(this, root);
    }

    @Override
    public boolean equals(final Object obj) {

      if (obj == null) {
        return false;
      }

      if (obj == this) {
        return true;
      }

      if (!(obj instanceof DnsServerConfig)) {
        return false;
      }

      final DnsServerConfig dnsClientConfig = (DnsServerConfig) obj;

      return this.serverLocation.equals(dnsClientConfig.serverLocation);
    }

    public String getServerLocation() {
      return this.serverLocation;
    }

    @Override
    public int hashCode() {

      // Same 17/37 scheme as the other sections: for a location "a" (hash 97) the result is 17 *
      // 37 + 97 = 726.
      int retval = 17;

      retval = (retval * 37) + serverLocation.hashCode();

      return retval;
    }

    public void setServerLocation(final String serverLocation) {
      this.serverLocation = serverLocation;
    }

    @Override
    public String toString() {

      return "DnsServerConfig( " + "serverLocation=" + this.serverLocation + " )";
    }

    boolean update(final DnsServerConfig dnsServerConfig) {

      // The dirty check runs before the copy below, so it sees this object's previous location
      // next to the incoming one.
      final boolean result = new DirtyBitDetector(this, dnsServerConfig).isDirty();

      this.serverLocation = dnsServerConfig.getServerLocation();

      return result;
    }
  }

  /**
   * NTP section holding an optional server location whose annotated default is an empty string;
   * validate treats empty as missing.
   */
  @JaxbElement(name = NtpServerConfig.ELEMENT_NAME2)
  public static class NtpServerConfig {

    public static final String ELEMENT_NAME2 = "ntp-server-config";

    @JaxbElementAttributeAnnotation(name = "server-location", required = false, defaultValue = "")
    private String serverLocation;

    NtpServerConfig() {
      this.serverLocation = "";
    }

    @ClassUtil.NewInstanceConstructor
    NtpServerConfig(final Element root) {

      final XmlUnmarshaller unmarshaller = new XmlUnmarshaller();

      unmarshaller.unmarshall(this, root);
    }

    @Override
    public boolean equals(final Object obj) {

      if (obj == null) {
        return false;
      }

      if (obj == this) {
        return true;
      }

      if (!(obj instanceof NtpServerConfig)) {
        return false;
      }

      final NtpServerConfig ntpClientConfig = (NtpServerConfig) obj;

      return this.serverLocation.equals(ntpClientConfig.serverLocation);
    }

    public String getServerLocation() {
      return this.serverLocation;
    }

    @Override
    public int hashCode() {

      int retval = 17;

      retval = (retval * 37) + serverLocation.hashCode();

      return retval;
    }

    public void setServerLocation(final String serverLocation) {
      this.serverLocation = serverLocation;
    }

    @Override
    public String toString() {

      return "NtpServerConfig( " + "serverLocation=" + this.serverLocation + " )";
    }

    boolean update(final NtpServerConfig ntpServerConfig) {

      // Taken before the location is overwritten, so the returned flag reflects a change from the
      // previous value.
      final boolean result = new DirtyBitDetector(this, ntpServerConfig).isDirty();

      this.serverLocation = ntpServerConfig.serverLocation;

      return result;
    }

    /**
     * Returns an error message for an empty location and an empty string otherwise; the parent
     * validate treats any non-empty result as a failure.
     */
    String validate() {

      if (this.serverLocation.isEmpty()) {
        return "You must provide the NTP Server Location.";
      }

      return "";
    }
  }

  /**
   * OCSP section: listening address, port and backlog, three required long-valued gsa settings,
   * and an optional server location.
   */
  @JaxbElement(name = OcspServerConfig.ELEMENT_NAME2)
  public static class OcspServerConfig {

    public static final String ELEMENT_NAME2 = "ocsp-server-config";

    /**
     * Defaults in milliseconds: 30 minutes is 1,800,000, 1 minute is 60,000, and 10 * 60 = 600
     * minutes is 36,000,000; each fits in an int before being widened into the long fields.
     */
    private static final int DEFAULT_GSA_OA = (int) TimeUnit.MINUTES.toMillis(30);
    private static final int DEFAULT_GSA_OO = (int) TimeUnit.MINUTES.toMillis(1);
    private static final int DEFAULT_GSA_OR = (int) TimeUnit.MINUTES.toMillis(10 * 60);

    @JaxbElementAttributeAnnotation(name = "back-log", required = true)
    private int backLog;

    @JaxbElementAttributeAnnotation(name = "bind-address", required = false, defaultValue = "localhost")
    private String bindAddress;

    @JaxbElementAttributeAnnotation(name = "bind-port", required = false, defaultValue = "80")
    private int bindPort;

    @JaxbElementAttributeAnnotation(name = "gsaOA", required = true)
    private long gsaOA;

    @JaxbElementAttributeAnnotation(name = "gsaOO", required = true)
    private long gsaOO;

    @JaxbElementAttributeAnnotation(name = "gsaOR", required = true)
    private long gsaOR;

    @JaxbElementAttributeAnnotation(name = "server-location", required = false, defaultValue = "")
    private String serverLocation;

    /**
     * Defaults used for a fresh configuration; the empty server location means validate fails
     * until one is supplied.
     */
    OcspServerConfig() {
      this.bindAddress = "localhost";
      this.bindPort = 80;
      this.backLog = 5;
      this.serverLocation = "";

      this.gsaOA = OcspServerConfig.DEFAULT_GSA_OA;
      this.gsaOO = OcspServerConfig.DEFAULT_GSA_OO;
      this.gsaOR = OcspServerConfig.DEFAULT_GSA_OR;
    }

    @ClassUtil.NewInstanceConstructor
    OcspServerConfig(final Element root) {

      final XmlUnmarshaller unmarshaller = new XmlUnmarshaller();

      unmarshaller.unmarshall(this, root);
    }

    @Override
    public boolean equals(final Object obj) {

      if (obj == null) {
        return false;
      }

      if (obj == this) {
        return true;
      }

      if (!(obj instanceof OcspServerConfig)) {
        return false;
      }

      // backLog is not compared, so two configurations that differ only in backlog are equal;
      // hashCode leaves it out as well, keeping the two consistent.
      final OcspServerConfig ocspServerConfig = (OcspServerConfig) obj;

      if (!this.bindAddress.equals(ocspServerConfig.bindAddress)) {
        return false;
      }

      if (this.bindPort != ocspServerConfig.bindPort) {
        return false;
      }

      if (this.gsaOA != ocspServerConfig.gsaOA) {
        return false;
      }

      if (this.gsaOO != ocspServerConfig.gsaOO) {
        return false;
      }

      if (this.gsaOR != ocspServerConfig.gsaOR) {
        return false;
      }

      return this.serverLocation.equals(ocspServerConfig.serverLocation);
    }

    public int getBackLog() {
      return this.backLog;
    }

    public String getBindAddress() {
      return this.bindAddress;
    }

    public int getBindPort() {
      return this.bindPort;
    }

    public long getGsaOA() {
      return this.gsaOA;
    }

    public long getGsaOO() {
      return this.gsaOO;
    }

    public long getGsaOR() {
      return this.gsaOR;
    }

    public String getServerLocation() {
      return this.serverLocation;
    }

    @Override
    public int hashCode() {

      int retval = 17;

      retval = (retval * 37) + this.bindAddress.hashCode();
      retval = (retval * 37) + HashUtil.calculate(this.bindPort);

      retval = (retval * 37) + HashUtil.calculate(this.gsaOA);
      retval = (retval * 37) + HashUtil.calculate(this.gsaOO);
      retval = (retval * 37) + HashUtil.calculate(this.gsaOR);

      retval = (retval * 37) + serverLocation.hashCode();

      return retval;
    }

    public void setBackLog(final int backLog) {
      this.backLog = backLog;
    }

    public void setGsaOA(final long gsaOA) {
      this.gsaOA = gsaOA;
    }

    public void setGsaOO(final long gsaOO) {
      this.gsaOO = gsaOO;
    }

    public void setGsaOR(final long gsOR) {
      this.gsaOR = gsOR;
    }

    public void setServerLocation(final String serverLocation) {
      this.serverLocation = serverLocation;
    }

    @Override
    public String toString() {

      return "OcspServerConfig( " + "serverLocation=" + this.serverLocation + " )";
    }

    boolean update(final OcspServerConfig ocspServerConfig) {

      // Dirty state is taken before copying. Only backLog, the three gsa values and serverLocation
      // are copied; bindAddress and bindPort keep their current values, and this class has no
      // setters for them.
      final boolean result = new DirtyBitDetector(this, ocspServerConfig).isDirty();

      this.backLog = ocspServerConfig.backLog;

      this.gsaOA = ocspServerConfig.gsaOA;
      this.gsaOO = ocspServerConfig.gsaOO;
      this.gsaOR = ocspServerConfig.gsaOR;

      this.serverLocation = ocspServerConfig.serverLocation;

      return result;
    }

    /**
     * Only the server location is checked; an empty one yields the message, anything else yields
     * an empty string.
     */
    String validate() {

      if (this.serverLocation.isEmpty()) {
        return "You must supply the OCSP Server Location.";
      }

      return "";
    }
  }

  /**
   * SCEP section: listening address, port and backlog, plus optional CA identity, pre-shared
   * secret and user-name settings, where each enabling flag is paired with the value it requires.
   */
  @JaxbElement(name = ScepServerConfig.ELEMENT_NAME2)
  public static class ScepServerConfig {

    public static final String ELEMENT_NAME2 = "scep-server-config";

    @JaxbElementAttributeAnnotation(name = "back-log", required = true)
    private int backLog;

    @JaxbElementAttributeAnnotation(name = "bind-address", required = false, defaultValue = "localhost")
    private String bindAddress;

    @JaxbElementAttributeAnnotation(name = "bind-port", required = false, defaultValue = "80")
    private int bindPort;

    @JaxbElementAttributeAnnotation(name = "ca-identity", required = false, defaultValue = "")
    private String caIdentity;

    @JaxbElementAttributeAnnotation(name = "ca-identity-enabled", required = false, defaultValue = "false")
    private boolean caIdentityEnabled;

    @JaxbElementAttributeAnnotation(name = "pre-shared-secret", required = false, defaultValue = "")
    private String preSharedSecret;

    @JaxbElementAttributeAnnotation(name = "pre-shared-secret-enabled", required = false, defaultValue = "false")
    private boolean preSharedSecretEnabled;

    @JaxbElementAttributeAnnotation(name = "server-location", required = false, defaultValue = "")
    private String serverLocation;

    @JaxbElementAttributeAnnotation(name = "user-name-enabled", required = false, defaultValue = "false")
    private boolean userNameEnabled;

    @JaxbElementAttributeAnnotation(name = "user-name-in-cn", required = false, defaultValue = "false")
    private boolean userNameInCN;

    @JaxbElementAttributeAnnotation(name = "use-user-name-as-common-name", required = false, defaultValue = "")
    private String useUserNameAsCommonName;

    /**
     * All optional values start empty and all flags off, so on defaults validate complains only
     * about the missing server location.
     */
    ScepServerConfig() {
      this.bindAddress = "localhost";
      this.bindPort = 81;
      this.backLog = 5;
      this.caIdentity = "";
      this.caIdentityEnabled = false;
      this.preSharedSecret = "";
      this.preSharedSecretEnabled = false;
      this.serverLocation = "";
      this.userNameEnabled = false;
      this.userNameInCN = false;
      this.useUserNameAsCommonName = "";
    }

    @ClassUtil.NewInstanceConstructor
    ScepServerConfig(final Element root) {

      final XmlUnmarshaller unmarshaller = new XmlUnmarshaller();

      unmarshaller.unmarshall(this, root);
    }

    @Override
    public boolean equals(final Object obj) {

      if (obj == null) {
        return false;
      }

      if (obj == this) {
        return true;
      }

      if (!(obj instanceof ScepServerConfig)) {
        return false;
      }

      // Every field except backLog takes part in equality, matching the fields mixed into
      // hashCode.
      final ScepServerConfig scepServerConfig = (ScepServerConfig) obj;

      if (!this.bindAddress.equals(scepServerConfig.bindAddress)) {
        return false;
      }

      if (this.bindPort != scepServerConfig.bindPort) {
        return false;
      }

      if (!this.caIdentity.equals(scepServerConfig.caIdentity)) {
        return false;
      }

      if (this.caIdentityEnabled != scepServerConfig.caIdentityEnabled) {
        return false;
      }

      if (!this.preSharedSecret.equals(scepServerConfig.preSharedSecret)) {
        return false;
      }

      if (this.preSharedSecretEnabled != scepServerConfig.preSharedSecretEnabled) {
        return false;
      }

      if (this.userNameInCN != scepServerConfig.userNameInCN) {
        return false;
      }

      if (this.userNameEnabled != scepServerConfig.userNameEnabled) {
        return false;
      }

      if (!this.useUserNameAsCommonName.equals(scepServerConfig.useUserNameAsCommonName)) {
        return false;
      }

      return this.serverLocation.equals(scepServerConfig.serverLocation);
    }

    public int getBackLog() {
      return this.backLog;
    }

    public String getBindAddress() {
      return this.bindAddress;
    }

    public int getBindPort() {
      return this.bindPort;
    }

    public String getCaIdentity() {
      return this.caIdentity;
    }

    public String getPreSharedSecret() {
      return this.preSharedSecret;
    }

    public String getServerLocation() {
      return this.serverLocation;
    }

    public String getUseUserNameAsCommonName() {
      return this.useUserNameAsCommonName;
    }

    @Override
    public int hashCode() {

      int retval = 17;

      retval = (retval * 37) + HashUtil.calculate(this.bindAddress);
      retval = (retval * 37) + HashUtil.calculate(this.bindPort);

      retval = (retval * 37) + HashUtil.calculate(this.caIdentity);
      retval = (retval * 37) + HashUtil.calculate(this.caIdentityEnabled);

      retval = (retval * 37) + HashUtil.calculate(this.preSharedSecret);
      retval = (retval * 37) + HashUtil.calculate(this.preSharedSecretEnabled);

      retval = (retval * 37) + HashUtil.calculate(this.userNameInCN);
      retval = (retval * 37) + HashUtil.calculate(this.userNameEnabled);

      retval = (retval * 37) + HashUtil.calculate(this.useUserNameAsCommonName);

      retval = (retval * 37) + HashUtil.calculate(this.serverLocation);

      return retval;
    }

    public boolean isCaIdentityEnabled() {
      return this.caIdentityEnabled;
    }

    public boolean isPreSharedSecretEnabled() {
      return this.preSharedSecretEnabled;
    }

    public boolean isUserNameEnabled() {
      return this.userNameEnabled;
    }

    public boolean isUserNameInCN() {
      return this.userNameInCN;
    }

    public void setCaIdentity(final String caIdentity) {
      this.caIdentity = caIdentity;
    }

    public void setCaIdentityEnabled(final boolean caIdentityEnabled) {
      this.caIdentityEnabled = caIdentityEnabled;
    }

    public void setPreSharedSecret(final String preSharedSecret) {
      this.preSharedSecret = preSharedSecret;
    }

    public void setPreSharedSecretEnabled(final boolean preSharedSecretEnabled) {
      this.preSharedSecretEnabled = preSharedSecretEnabled;
    }

    public void setServerLocation(final String serverLocation) {
      this.serverLocation = serverLocation;
    }

    public void setUserNameEnabled(final boolean userNameEnabled) {
      this.userNameEnabled = userNameEnabled;
    }

    public void setUserNameInCN(final boolean userNameInCN) {
      this.userNameInCN = userNameInCN;
    }

    public void setUseUserNameAsCommonName(final String useUserNameAsCommonName) {
      this.useUserNameAsCommonName = useUserNameAsCommonName;
    }

    @Override
    public String toString() {

      // Prints only the server location; the other fields, the pre-shared secret among them, do
      // not appear.
      return "ScepServerConfig( " + "serverLocation=" + this.serverLocation + " )";
    }

    boolean update(final ScepServerConfig scepServerConfig) {

      // Dirty state is taken before copying. The CA identity, pre-shared secret, user-name fields
      // and server location are copied; backLog, bindAddress and bindPort keep their current
      // values.
      final boolean result = new DirtyBitDetector(this, scepServerConfig).isDirty();

      this.caIdentity = scepServerConfig.caIdentity;
      this.caIdentityEnabled = scepServerConfig.caIdentityEnabled;

      this.preSharedSecret = scepServerConfig.getPreSharedSecret();
      this.preSharedSecretEnabled = scepServerConfig.isPreSharedSecretEnabled();

      this.serverLocation = scepServerConfig.serverLocation;

      this.userNameEnabled = scepServerConfig.userNameEnabled;
      this.userNameInCN = scepServerConfig.userNameInCN;
      this.useUserNameAsCommonName = scepServerConfig.useUserNameAsCommonName;

      return result;
    }

    /**
     * Checks run in a fixed order and the first failure wins: with an empty location and an
     * enabled but empty secret, only the location message comes back. A paired value is required
     * only while its flag is on; userNameInCN is paired with useUserNameAsCommonName, and
     * userNameEnabled is not checked.
     */
    String validate() {

      if (this.serverLocation.isEmpty()) {
        return "You must supply the SCEP Server Location.";
      }

      if (this.preSharedSecretEnabled && this.preSharedSecret.isEmpty()) {
        return "You must supply the Pre-Shared Secret.";
      }

      if (this.userNameInCN && this.useUserNameAsCommonName.isEmpty()) {
        return "You must supply the Use User Name as Common Name.";
      }

      if (this.caIdentityEnabled && this.caIdentity.isEmpty()) {
        return "You must supply the CA Identity.";
      }

      return "";
    }
  }

  /**
   * SSL section with one boolean flag; equality and hash depend on it alone.
   */
  @JaxbElement(name = SslConfig.ELEMENT_NAME2)
  public static class SslConfig {

    public static final String ELEMENT_NAME2 = "ssl-config";

    @JaxbElementAttributeAnnotation(name = "ssl-enabled", required = false, defaultValue = "true")
    private boolean sslEnabled = false;

    /**
     * Leaves sslEnabled at its field initializer.
     */
    SslConfig() {}

    @ClassUtil.NewInstanceConstructor
    SslConfig(final Element root) {

      final XmlUnmarshaller unmarshaller = new XmlUnmarshaller();

      unmarshaller.unmarshall(this, root);
    }

    @Override
    public boolean equals(final Object obj) {

      if (obj == null) {
        return false;
      }

      if (obj == this) {
        return true;
      }

      if (!(obj instanceof SslConfig)) {
        return false;
      }

      final SslConfig sslConfig = (SslConfig) obj;

      return this.sslEnabled == sslConfig.sslEnabled;
    }

    @Override
    public int hashCode() {

      int retval = 17;

      retval = (retval * 37) + HashUtil.calculate(this.sslEnabled);

      return retval;
    }

    public boolean isSslEnabled() {
      return this.sslEnabled;
    }

    public void setSslEnabled(final boolean sslEnabled) {
      this.sslEnabled = sslEnabled;
    }
  }

  public static final String ELEMENT_NAME = "network-services-config";

  /**
   * Filled by getInstance() on first use and returned on every later call; the other factories
   * neither read nor set it.
   */
  private static CvtNetworkServicesConfig currentConfig;

  /**
   * Resolved through UberEnvironment.getConfigFile by both exists() and getInstance().
   */
  private static final String FILE_NAME = "cvt-network-services.xml";

  /**
   * @return {@code true} if the configuration file exists on disk.
   */
  public static boolean exists() {
    return FileUtil.exists(UberEnvironment.getConfigFile(CvtNetworkServicesConfig.FILE_NAME));
  }

  /**
   * Synchronized so concurrent callers do not read currentConfig while another thread is loading.
   * When currentConfig is null, the file is loaded once and kept, so later callers share it.
   */
  public static synchronized CvtNetworkServicesConfig getInstance() {
    if (CvtNetworkServicesConfig.currentConfig == null) {
      final File file = new File(UberEnvironment.getConfigFile(CvtNetworkServicesConfig.FILE_NAME));
      CvtNetworkServicesConfig.currentConfig = CvtNetworkServicesConfig.getInstance(file);
    }
    return CvtNetworkServicesConfig.currentConfig;
  }

  /**
   * Builds a configuration bound to fileName in one of three ways: a missing file gives defaults
   * that stay in memory until save is called, a parseable file is unmarshalled, and a file that
   * fails to parse is logged and overwritten with defaults at once. Every path sets the filename,
   * so save works on the result.
   */
  public static CvtNetworkServicesConfig getInstance(final File fileName) {

    ValidateUtils.notNull(fileName);

    if (!FileUtil.exists(fileName)) {
      final CvtNetworkServicesConfig networkServicesConfig = new CvtNetworkServicesConfig();
      networkServicesConfig.setFilename(fileName);
      return networkServicesConfig;
    } else {
      try {
        final Document document = W3CUtils.parse(fileName);

        final CvtNetworkServicesConfig networkServicesConfig = new CvtNetworkServicesConfig(
            document.getDocumentElement());
        networkServicesConfig.setFilename(fileName);
        return networkServicesConfig;
      } catch (final W3CUtils.W3CUtilsException e) {
        LoggerFacade.errorf(e, "Unable to load CVT Network Services Manager Config file %s", fileName);
        LoggerFacade.errorf(
                "Since the CVT Network Services Manager Config is corrupted we are going to create a new one and save it to disk.");
        final CvtNetworkServicesConfig networkServicesConfig = new CvtNetworkServicesConfig();
        networkServicesConfig.setFilename(fileName);
        // The boolean from save is ignored; if writing fails the defaults are still returned, and
        // the error is only logged inside save.
        networkServicesConfig.save();
        return networkServicesConfig;
      }
    }
  }

  /**
   * A parse failure is rethrown as CvtNetworkServicesConfigException. No filename is set here, so
   * save on the returned object returns false.
   */
  public static CvtNetworkServicesConfig getInstance(final XmlContent content) throws CvtNetworkServicesConfigException {

    try {
      final Document document = W3CUtils.parse(content);

      return new CvtNetworkServicesConfig(document.getDocumentElement());
    } catch (final W3CUtils.W3CUtilsException e) {
      throw new CvtNetworkServicesConfigException(e);
    }
  }

  /**
   * Defaults with no filename bound, so save on the result returns false.
   */
  public static CvtNetworkServicesConfig newInstance() {
    return new CvtNetworkServicesConfig();
  }

  @JaxbElementObjectAnnotation(name = DnsServerConfig.ELEMENT_NAME2)
  private final DnsServerConfig dnsServerConfig;

  /**
   * Excluded from marshalling; volatile so a filename set by the loader is seen by save on another
   * thread.
   */
  @JaxbTransient
  private volatile java.io.File fileName;

  @JaxbElementObjectAnnotation(name = NtpServerConfig.ELEMENT_NAME2)
  private final NtpServerConfig ntpServerConfig;

  @JaxbElementObjectAnnotation(name = OcspServerConfig.ELEMENT_NAME2)
  private final OcspServerConfig ocspServerConfig;

  @JaxbElementObjectAnnotation(name = ScepServerConfig.ELEMENT_NAME2)
  private final ScepServerConfig scepServerConfig;

  @JaxbElementObjectAnnotation(name = SslConfig.ELEMENT_NAME2)
  private final SslConfig sslConfig;

  /**
   * Each section starts from its own defaults, so none is null on this path.
   */
  private CvtNetworkServicesConfig() {
    super();

    this.ntpServerConfig = new NtpServerConfig();
    this.ocspServerConfig = new OcspServerConfig();
    this.scepServerConfig = new ScepServerConfig();
    this.dnsServerConfig = new DnsServerConfig();
    this.sslConfig = new SslConfig();
  }

  @ClassUtil.NewInstanceConstructor
  private CvtNetworkServicesConfig(final Element root) {
    super();

    // Final fields must be assigned in the constructor, so they are set to null here and then
    // filled by the unmarshaller from the child elements named in the annotations.
    this.ntpServerConfig = null;
    this.ocspServerConfig = null;
    this.scepServerConfig = null;
    this.dnsServerConfig = null;
    this.sslConfig = null;

    final XmlUnmarshaller unmarshaller = new XmlUnmarshaller();

    unmarshaller.unmarshall(this, root);
  }

  @Override
  public boolean equals(final Object obj) {

    if (obj == null) {
      return false;
    }

    if (obj == this) {
      return true;
    }

    if (!(obj instanceof CvtNetworkServicesConfig)) {
      return false;
    }

    // Sections are compared one by one; the filename takes no part, so the same settings loaded
    // from two files are equal.
    final CvtNetworkServicesConfig cvtNetworkServicesConfig = (CvtNetworkServicesConfig) obj;

    if (!this.dnsServerConfig.equals(cvtNetworkServicesConfig.dnsServerConfig)) {
      return false;
    }

    if (!this.ntpServerConfig.equals(cvtNetworkServicesConfig.ntpServerConfig)) {
      return false;
    }

    if (!this.ocspServerConfig.equals(cvtNetworkServicesConfig.ocspServerConfig)) {
      return false;
    }

    if (!this.scepServerConfig.equals(cvtNetworkServicesConfig.scepServerConfig)) {
      return false;
    }

    return this.sslConfig.equals(cvtNetworkServicesConfig.sslConfig);
  }

  public DnsServerConfig getDnsServerConfig() {
    return this.dnsServerConfig;
  }

  public NtpServerConfig getNtpServerConfig() {
    return this.ntpServerConfig;
  }

  public OcspServerConfig getOcspServerConfig() {
    return this.ocspServerConfig;
  }

  public ScepServerConfig getScepServerConfig() {
    return this.scepServerConfig;
  }

  public SslConfig getSslConfig() {
    return this.sslConfig;
  }

  @Override
  public int hashCode() {

    // Combines each section's hash with the same 17/37 scheme, in the same order the sections are
    // compared in equals.
    int retval = 17;

    retval = (retval * 37) + dnsServerConfig.hashCode();
    retval = (retval * 37) + ntpServerConfig.hashCode();
    retval = (retval * 37) + ocspServerConfig.hashCode();
    retval = (retval * 37) + scepServerConfig.hashCode();

    retval = (retval * 37) + sslConfig.hashCode();

    return retval;
  }

  /**
   * Returns false when no filename is bound, or when the write fails, which is logged; otherwise
   * writes the pretty-printed XML from toXml over the file and returns true.
   */
  public boolean save() {

    if (this.fileName == null) {
      return false;
    } else {
      try {
        final XmlContent content = toXml();
        FileUtil.writeToDisk(this.fileName, content.prettyPrint());
        return true;
      } catch (final FileUtil.FileUtilException e) {
        LoggerFacade.errorf(e, "Unable to write marshalled CVtNetworkServicesConfig object");
        return false;
      }
    }
  }

  @Override
  public String toString() {

    return "CVtNetworkServicesConfig( " + "ocspServerConfig=" + this.ocspServerConfig + ", scepServerConfig="
        + this.scepServerConfig + ", ntpServerConfig=" + this.ntpServerConfig + ", dnsServerConfig="
        + this.dnsServerConfig + " )";
  }

  /**
   * Merges the four server sections from updatedScreen; sslConfig is not merged. |= is used rather
   * than || so each section's update still runs after an earlier one reports a change; with
   * short-circuiting, later sections would keep their old values.
   */
  public boolean update(final CvtNetworkServicesConfig updatedScreen) {

    boolean result = false;

    result |= this.ntpServerConfig.update(updatedScreen.getNtpServerConfig());
    result |= this.ocspServerConfig.update(updatedScreen.getOcspServerConfig());
    result |= this.scepServerConfig.update(updatedScreen.getScepServerConfig());
    result |= this.dnsServerConfig.update(updatedScreen.getDnsServerConfig());

    return result;
  }

  /**
   * Checks OCSP, then SCEP, then NTP and returns the first non-empty message, or an empty string
   * when all pass; DNS and SSL have no checks.
   */
  public String validate() {

    String msg;

    msg = this.ocspServerConfig.validate();
    if (!msg.isEmpty()) {
      return msg;
    }

    msg = this.scepServerConfig.validate();
    if (!msg.isEmpty()) {
      return msg;
    }

    msg = this.ntpServerConfig.validate();
    if (!msg.isEmpty()) {
      return msg;
    }

    return "";
  }

  /**
   * Called only by getInstance(File), so objects from the other factories keep a null filename.
   */
  private void setFilename(final java.io.File fileName) {
    this.fileName = fileName;
  }
}
