/*
 * Runs keystore and certificate operations for the CVT engine, all driven by one shared
 * CvtSecurityManagerConfig: creating CSRs and self-signed certificates, SCEP requests, imports,
 * exports, removal and choosing the default alias. Most public operations wrap their work in a
 * SecurityEngineThread subclass, register it in the threads map under its ticket, start it and
 * join it, so the caller blocks until the worker has stored its UpdateResult. While a worker runs,
 * KeystoreManager reports progress through the CertificateStatus callback, and the worker forwards
 * it with its ticket to the engine listener. The config object is changed in place and saved after
 * each change, and workers read that same object when they run, so the config must be set before a
 * worker starts.
 */
package com.caldanix.cvt.engine.services.egm.cvt.engine;

import com.caldanix.common.security.CertificateStatus;
import com.caldanix.common.security.scep.utils.KeyStoreUtil;
import com.caldanix.common.security.scep.utils.KeyStoreUtil.KeyStoreUtilException;
import com.caldanix.cvt.core.types.CvtHostMap;
import com.caldanix.cvt.core.types.CvtSecurityManagerConfig;
import com.caldanix.cvt.engine.services.egm.cvt.engine.CvtEngineServiceApi.CvtKeystores;
import com.caldanix.cvt.engine.services.egm.cvt.engine.CvtEngineServiceApi.CvtKeystores.CvtKeystore.Certificate;
import com.caldanix.cvt.engine.services.egm.cvt.engine.CvtEngineServiceApi.UpdateResult;
import com.caldanix.cvt.engine.services.egm.cvt.listener.stub.CvtEngineListenerStubServiceApi;
import com.caldanix.gsa.common.security.keystore.KeystoreData;
import com.caldanix.gsa.common.security.keystore.KeystoreManager;
import com.caldanix.gsa.common.security.keystore.KeystoreManager.KeystoreManagerException;

import java.awt.Color;
import java.io.File;
import java.io.FileOutputStream;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.cert.X509Certificate;
import java.util.ConcurrentModificationException;
import java.util.Enumeration;
import java.util.Map;

import javax.xml.bind.DatatypeConverter;

import org.bouncycastle.asn1.ASN1Object;

import uber.prime.logger.LoggerFacade;
import uber.prime.logger.LoggerProvider;
import uber.prime.threads.LongRunningThread;
import uber.prime.threads.LongRunningThread.LongRunningThreadListener;
import uber.prime.threads.LongRunningThreadSkeleton;
import uber.prime.threads.ThreadManagerUtil;
import uber.prime.types.UberDuration;
import uber.prime.utils.CollectionUtil;
import uber.prime.utils.DateUtil;
import uber.prime.utils.StreamUtil;
import uber.prime.utils.ThreadUtil;
import uber.prime.utils.UrlUtil;

public final class SecurityEngine extends LoggerProvider implements LongRunningThreadListener {

    /**
     * Single config instance shared by every worker. It is updated in place rather than replaced,
     * so the field can stay final and every reader sees the latest values.
     */
    private final CvtSecurityManagerConfig cvtSecurityManagerConfig;

    private final CvtEngineListenerStubServiceApi engineListenerApi;

    private final CvtHostMap hostMap;

    /**
     * Workers keyed by ticket. An entry is added before each worker starts and removed in
     * threadDied; cancelSecurityOperation and shutdown find workers here.
     */
    private final Map<String, SecurityEngineThread> threads;

    public SecurityEngine(final CvtHostMap hostMap, final CvtEngineListenerStubServiceApi engineListenerApi) {
        super(SecurityEngine.class, "security-engine");

        this.hostMap = hostMap;
        this.engineListenerApi = engineListenerApi;
        this.threads = CollectionUtil.newMap("threads", String.class);

        // Must run after hostMap is assigned, because loadCvtManagerConfig reads this.hostMap.
        this.cvtSecurityManagerConfig = loadCvtManagerConfig();
    }

    /**
     * An unknown or already removed ticket gives a failure result naming the ticket. Otherwise the
     * worker is asked to stop within 15 seconds, and success is returned straight after that
     * request, whatever the worker's own outcome.
     */
    public CvtEngineServiceApi.UpdateResult cancelSecurityOperation(final String ticket) {
        infof("Cancel Security Operation");
        infof("    Ticket: %s", ticket);

        final SecurityEngineThread thread = this.threads.get(ticket);
        if (thread == null) {
            return new CvtEngineServiceApi.UpdateResult("There is no Security operation for ticket %s", ticket);
        }

        thread.shutdown(UberDuration.C_15_SECONDS);
        return new CvtEngineServiceApi.UpdateResult();
    }

    /**
     * The given config is stored first so the worker reads it. The call then blocks on join until
     * the CSR worker finishes and returns that worker's result.
     */
    public CvtEngineServiceApi.UpdateResult createCertificateSigningRequest(final CvtSecurityManagerConfig config, final String fileName) {
        this.setSecurityManagerConfig(config);

        final CreateCertificateSigningRequestThread thread = new CreateCertificateSigningRequestThread(fileName);
        this.threads.put(thread.getTicket(), thread);

        final Thread t = ThreadManagerUtil.newInstance(thread);
        t.start();
        // join makes this call synchronous. Progress updates carry the ticket, so a cancel issued
        // from another thread can still reach this worker while this thread waits.
        ThreadUtil.join(t);

        return thread.getResult();
    }

    public CvtEngineServiceApi.UpdateResult createSelfSignedCertificate(final CvtSecurityManagerConfig config) {
        this.setSecurityManagerConfig(config);

        final CreateSelfSignedCertificateThread thread = new CreateSelfSignedCertificateThread();
        this.threads.put(thread.getTicket(), thread);

        final Thread t = ThreadManagerUtil.newInstance(thread, "certificate-self-signer");
        t.start();
        ThreadUtil.join(t);

        return thread.getResult();
    }

    /**
     * Looks the Certificate's alias up in the client keystore only, and writes it to fileName as
     * PEM text.
     */
    public CvtEngineServiceApi.UpdateResult exportCertificate(final Certificate certificate, final String fileName) {
        infof("Export Certificate");
        infof("    Certificate: %s", certificate);
        infof("    File Name  : %s", fileName);

        final ExportCertificate2Thread thread = new ExportCertificate2Thread(certificate, fileName);
        this.threads.put(thread.getTicket(), thread);

        final Thread t = ThreadManagerUtil.newInstance(thread);
        t.start();
        ThreadUtil.join(t);

        return thread.getResult();
    }

    /**
     * Saves the config, then exports the certificate under the client keystore's default alias.
     * That alias comes from the config through getCvtKeystores.
     */
    public CvtEngineServiceApi.UpdateResult exportCertificate(final CvtSecurityManagerConfig config, final String fileName) {
        infof("Export Certificate");
        infof("    Config   : %s", config);
        infof("    File Name: %s", fileName);

        this.setSecurityManagerConfig(config);

        final ExportCertificate1Thread thread = new ExportCertificate1Thread(fileName);
        this.threads.put(thread.getTicket(), thread);

        final Thread t = ThreadManagerUtil.newInstance(thread);
        t.start();
        ThreadUtil.join(t);
        return thread.getResult();
    }

    /**
     * Builds a fresh snapshot on each call by reading both keystores from disk. A keystore that
     * fails to open is only logged, so the caller still gets an object, with that side empty or
     * partly filled. Both sides get the same default alias, taken from the config.
     */
    public CvtKeystores getCvtKeystores() {
        infof("Get CVT Keystores");

        final CvtEngineServiceApi.CvtKeystores keystores = new CvtEngineServiceApi.CvtKeystores();
        this.loadClientKeystore(keystores);
        this.loadTrustedKeystore(keystores);

        infof("    CVT Security Manager Config: %s", this.cvtSecurityManagerConfig);

        keystores.getClientKeystore().setDefaultAlias(this.cvtSecurityManagerConfig.getKeyStoreDefaultAlias());
        keystores.getTrustedKeystore().setDefaultAlias(this.cvtSecurityManagerConfig.getKeyStoreDefaultAlias());

        infof("    Return Keystores: %s", keystores);
        return keystores;
    }

    public CvtSecurityManagerConfig getCvtSecurityManagerConfig() {
        return this.cvtSecurityManagerConfig;
    }

    /**
     * The boolean picks the client or the trusted keystore. No alias is given, and no progress
     * sink is passed, so this import sends no progress updates.
     */
    public CvtEngineServiceApi.UpdateResult importCertificate(final String fileName, final boolean toClientKeystore) {
        infof("Import Certificate");
        infof("    File Name         : %s", fileName);
        infof("    To Client Keystore: %s", toClientKeystore);

        final ImportSingleCertificateThread thread = new ImportSingleCertificateThread(fileName, toClientKeystore);
        this.threads.put(thread.getTicket(), thread);

        final Thread t = ThreadManagerUtil.newInstance(thread);
        t.start();
        ThreadUtil.join(t);

        return thread.getResult();
    }

    /**
     * Imports under the given alias and passes the worker as the status sink, so progress reaches
     * the listener with this ticket.
     */
    public CvtEngineServiceApi.UpdateResult importCertificate(final String fileName, final String alias) {
        infof("Import Certificate");
        infof("    Filename: %s", fileName);

        final ImportCertificateThread thread = new ImportCertificateThread(fileName, alias);
        this.threads.put(thread.getTicket(), thread);

        final Thread t = ThreadManagerUtil.newInstance(thread);
        t.start();
        ThreadUtil.join(t);

        return thread.getResult();
    }

    /**
     * Runs on the caller's thread, not on a worker. A KeystoreManagerException gives a failure
     * result and leaves the config untouched.
     */
    public UpdateResult removeCertificate(final Certificate certificate) {
        infof("Remove Certificate");
        infof("    Certificate: %s", certificate);

        final KeystoreManager ksm = getCvtSecurityManagerConfig().toKeystoreManager();

        final KeystoreData keystoreData = this.getKeystoreData(certificate, ksm);

        try {
            // The delete uses the type of the keystore that was selected.
            ksm.deleteCert(keystoreData, certificate.getAlias(), keystoreData.getType());
        } catch (final KeystoreManagerException e) {
            errorf(e, "Unable to delete the certification %s", certificate);
            return new UpdateResult("Unable to delete the certification %s", certificate);
        }

        infof("    Certificate was removed.");
        return new CvtEngineServiceApi.UpdateResult();
    }

    public CvtEngineServiceApi.UpdateResult requestCertificateViaScep(final CvtSecurityManagerConfig config) {
        infof("Request Certificate Via SCEP");
        infof("    Config: %s", config);

        this.setSecurityManagerConfig(config);

        final RequestCertificateViaScepThread thread = new RequestCertificateViaScepThread();
        infof("    Ticket: %s", thread.getTicket());

        this.threads.put(thread.getTicket(), thread);

        final Thread t = ThreadManagerUtil.newInstance(thread);
        t.start();
        ThreadUtil.join(t);

        return thread.getResult();
    }

    /**
     * Uses only the alias; whether the certificate is a client or trusted entry is not considered.
     */
    public CvtEngineServiceApi.UpdateResult setCertificateAsDefault(final Certificate certificate) {
        infof("Set Certificate As Default");
        infof("    Certificate: %s", certificate);

        return this.setCertificateAsDefault(certificate.getAlias());
    }

    /**
     * The alias is set in two places, the KeystoreManager built from the config and the config
     * itself, and then the config is saved. A failed save is only logged, so success is returned
     * either way.
     */
    public CvtEngineServiceApi.UpdateResult setCertificateAsDefault(final String alias) {
        infof("Set Certificate As Default");
        infof("    Alias: %s", alias);

        final KeystoreManager ksm = getCvtSecurityManagerConfig().toKeystoreManager();
        ksm.setKeystoreDefaultAlias(alias);

        this.cvtSecurityManagerConfig.setKeyStoreDefaultAlias(alias);

        this.save();

        return new CvtEngineServiceApi.UpdateResult();
    }

    /**
     * Merges config into the shared instance with update and saves it. Only
     * ConcurrentModificationException is caught and logged; every path that returns gives a
     * success result.
     */
    public CvtEngineServiceApi.UpdateResult setSecurityManagerConfig(final CvtSecurityManagerConfig config) {
        try {
            this.cvtSecurityManagerConfig.update(config);

            this.save();
        } catch (final ConcurrentModificationException e) {
            errorf(e,
                    "We had a failure writing out the CVT Security Manager Config object.  This is likely due to a concurrency issue.  Please tell Dana.");
        }
        return new CvtEngineServiceApi.UpdateResult();
    }

    /**
     * Asks each registered worker to stop within 10 seconds. Entries are not removed here; that
     * happens in threadDied.
     */
    public void shutdown() {
        for (final SecurityEngineThread thread : this.threads.values()) {
            thread.shutdown(UberDuration.C_10_SECONDS);
        }
    }

    /**
     * Callback from the thread framework. Only SecurityEngineThread instances are kept by ticket,
     * so other thread types are ignored.
     */
    @Override
    public void threadDied(final LongRunningThread thread) {
        if (thread instanceof SecurityEngineThread) {
            final SecurityEngineThread thing = (SecurityEngineThread) thread;
            this.threads.remove(thing.getTicket());
        }
    }

    /**
     * Sends progress to the engine listener. Workers reach it through
     * SecurityEngineThread.securityOperationUpdate, which adds their own ticket.
     */
    protected void securityOperationUpdate(final String ticket, final int percent, final String message) {
        this.engineListenerApi.securityOperationUpdate(ticket, percent, message);
    }

    /**
     * Sets the configured common name as the default alias
     *
     * @return UpdateResult for the GUI to process
     */
    CvtEngineServiceApi.UpdateResult setCertificateAsDefault() {
        infof("Set Certificate As Default");
        infof("    Config: %s", this.cvtSecurityManagerConfig);

        // The configured common name is used as the alias. This is the name that the CSR,
        // self-signed and SCEP flows create certificates under.
        return this.setCertificateAsDefault(this.cvtSecurityManagerConfig.getCommonName());
    }

    /**
     * Returns the KeystoreData associated with the certificate
     *
     * @param certificate certificate passed in
     * @param ksm         KeystoreManager
     *
     * @return associated KeystoreData
     */
    private KeystoreData getKeystoreData(final Certificate certificate, final KeystoreManager ksm) {
        final KeystoreData keystoreData;

        // Any certificate that is not a client one is treated as trusted; there is no third case.
        if (certificate.isClient()) {
            keystoreData = ksm.getClientKeystoreData();
        } else {
            keystoreData = ksm.getTrustedKeystoreData();
        }
        return keystoreData;
    }

    /**
     * Adds all the clients information to the keystores structure.
     *
     * @param keystores keystores structure to fill
     */
    private void loadClientKeystore(final CvtKeystores keystores) {

        try {
            // Path, password and type all come from the config's key store settings.
            // UrlUtil.getFile turns the configured location into a file.
            final KeyStore ClientKeystore = KeyStoreUtil.loadKeyStore(UrlUtil.getFile(this.cvtSecurityManagerConfig.getKeyStore())
                    .getAbsolutePath(), this.cvtSecurityManagerConfig.getKeyStorePassword(),
                    this.cvtSecurityManagerConfig.getKeystoreType());

            final Enumeration<String> e = ClientKeystore.aliases();

            while (e.hasMoreElements()) {
                final String alias = e.nextElement();
                // Each alias is added with its X509 certificate and a flag for whether it is a key
                // entry, so the caller can tell key entries from certificate-only entries.
                final X509Certificate cert = KeyStoreUtil.getCertificate(ClientKeystore, alias);
                final boolean keyEntry = KeyStoreUtil.isKeyEntry(ClientKeystore, alias);
                infof("   Add Client %s %s", alias, keyEntry);
                keystores.addToClient(alias, cert, keyEntry);
            }
        } catch (KeyStoreUtilException | KeyStoreException e) {
            // Aliases added before the failure stay in keystores, and the method never throws to
            // its caller.
            errorf(e, "Unable to open the client keystore");
        }
    }

    /**
     * Loads the CVT Security Manager Config.
     */
    private CvtSecurityManagerConfig loadCvtManagerConfig() {
        final CvtSecurityManagerConfig config = CvtSecurityManagerConfig.getInstance(this.hostMap);
        // Saved right after loading, so the config file exists on disk from construction on.
        config.save();
        return config;
    }

    /**
     * Adds all the trusted information to the keystores structure.
     *
     * @param keystores keystores structure to fill
     */
    private void loadTrustedKeystore(final CvtKeystores keystores) {

        try {
            // Same steps as loadClientKeystore, but using the trusted store's path, password and
            // type.
            final KeyStore trustedKeystore = KeyStoreUtil.loadKeyStore(UrlUtil.getFile(this.cvtSecurityManagerConfig.getTrustedStore())
                    .getAbsolutePath(), this.cvtSecurityManagerConfig.getTrustedStorePassword(),
                    this.cvtSecurityManagerConfig.getTrustedStoreType());

            final Enumeration<String> e = trustedKeystore.aliases();

            while (e.hasMoreElements()) {
                final String alias = e.nextElement();
                final X509Certificate cert = KeyStoreUtil.getCertificate(trustedKeystore, alias);
                final boolean keyEntry = KeyStoreUtil.isKeyEntry(trustedKeystore, alias);
                infof("   Add Trusted %s %s", alias, keyEntry);
                keystores.addToTrusted(alias, cert, keyEntry);
            }
        } catch (KeyStoreUtilException | KeyStoreException e) {
            errorf(e, "Unable to open the trusted keystore");
        }
    }

    private void save() {
        // Reports failure as false rather than throwing. Callers carry on and still report
        // success.
        final boolean result = this.cvtSecurityManagerConfig.save();
        if (!result) {
            warnf("Oops, we failed to write out CVT Security Manager Config %s", this.cvtSecurityManagerConfig);
        }
    }

    /**
     * Writes a DER CSR to fileName and, on success, makes the configured common name the default
     * alias.
     */
    private class CreateCertificateSigningRequestThread extends SecurityEngineThread {
        private final String fileName;

        CreateCertificateSigningRequestThread(final String fileName) {
            super();
            this.fileName = fileName;
        }

        @Override
        protected UpdateResult doExecute() {
            final CvtSecurityManagerConfig config = getCvtSecurityManagerConfig();

            infof("Create Certificate Signing Request");
            infof("    Config            : %s", config);
            infof("    Filename          : %s", this.fileName);

            infof("    Common Name       : %s", config.getCommonName());
            infof("    Distinguished Name: %s", config.getDistinguishedName());
            infof("    Key Size          : %d bytes", config.getKeySize());

            // Checked after the logging so the rejected request still shows in the log. A null
            // name would otherwise fail later in new File with a NullPointerException.
            if (this.fileName == null) {
                return new CvtEngineServiceApi.UpdateResult("The GUI sent a null value for the filename.  This is bad.");
            }

            final KeystoreManager ksm = getCvtSecurityManagerConfig().toKeystoreManager();

            try {
                // The worker itself is passed as the CertificateStatus, so KeystoreManager
                // progress goes out with this ticket.
                final ASN1Object derObject = ksm.createCertificateSigningRequest(config.getCommonName(), config.getDistinguishedName(),
                        config.getKeySize(), this);

                // A failed CSR write fails the request and leaves the default alias unchanged.
                if (!this.writeCsr(ksm, derObject)) {
                    return new UpdateResult("Failed to write out the CSR request.");
                }

                // The result of the default-alias change becomes the operation's result; that
                // change also saves the config.
                return setCertificateAsDefault(config.getCommonName());
            } catch (final KeystoreManagerException e) {
                errorf(e, "Unable to create signing request");
                return new UpdateResult("Unable to create signing request");
            }
        }

        /**
         * Returns false instead of throwing, so doExecute can return its own failure message.
         */
        private boolean writeCsr(final KeystoreManager ksm, final ASN1Object certReq) {
            try {
                final File certReqFile = new File(this.fileName);
                ksm.writeDERObjectToFile(certReqFile, certReq);
                return true;
            } catch (KeystoreManagerException e) {
                errorf(e, "Failed to write out the CSR request.");
                return false;
            }
        }
    }

    /**
     * Creates a self-signed certificate from the config's common name, distinguished name and key
     * size, then makes the common name the default alias.
     */
    private class CreateSelfSignedCertificateThread extends SecurityEngineThread {

        CreateSelfSignedCertificateThread() {
            super();
        }

        @Override
        protected UpdateResult doExecute() {
            final CvtSecurityManagerConfig config = getCvtSecurityManagerConfig();

            infof("Create Self Signed Certificate");
            infof("    Config            : %s", config);

            infof("    Common Name       : %s", config.getCommonName());
            infof("    Distinguished Name: %s", config.getDistinguishedName());
            infof("    Key Size          : %d bytes", config.getKeySize());

            final KeystoreManager ksm = getCvtSecurityManagerConfig().toKeystoreManager();

            try {
                ksm.createSelfSignedCertificate(config.getCommonName(),
                        config.getDistinguishedName(),
                        config.getKeySize(), this);

                infof("    Certificate has been created.");

                // Only reached if creation did not throw, so a failed creation leaves the default
                // alias unchanged.
                return setCertificateAsDefault(config.getCommonName());
            } catch (final KeystoreManagerException e) {
                errorf(e, "Unable to create self-signed certificate");
                return new UpdateResult("Unable to create self-signed certificate");
            }
        }

    }

    private class ExportCertificate1Thread extends SecurityEngineThread {
        private final String fileName;

        ExportCertificate1Thread(final String fileName) {
            super();
            this.fileName = fileName;
        }

        @Override
        protected UpdateResult doExecute() {
            FileOutputStream os = null;
            final KeystoreManager ksm = getCvtSecurityManagerConfig().toKeystoreManager();
            final X509Certificate certificate;

            try {
                // getCvtKeystores reloads both keystores just to read the default alias, which is
                // the config's keyStoreDefaultAlias.
                certificate = ksm.getCertificateFromClientKeystore(
                        SecurityEngine.this.getCvtKeystores().getClientKeystore().getDefaultAlias());

                os = new FileOutputStream(new File(this.fileName));

                // Writes PEM-style text: a header line, the base64 of the DER encoding, then a
                // footer line.
                os.write("-----BEGIN CERTIFICATE-----\n".getBytes());
                os.write(DatatypeConverter.printBase64Binary(certificate.getEncoded()).getBytes());
                os.write("\n-----END CERTIFICATE-----\n".getBytes());

                return new UpdateResult(); // Success
            } catch (final Exception exp) {
                LoggerFacade.errorf(exp, "Exception while exporting certificate file");

                return new UpdateResult("Unable to export certificate.");
            } finally {
                // Runs on every path. os is still null here when the failure came before the
                // stream was opened.
                StreamUtil.close(os);
            }
        }
    }

    private class ExportCertificate2Thread extends SecurityEngineThread {
        private final Certificate certificate;

        private final String fileName;

        ExportCertificate2Thread(final Certificate certificate, final String fileName) {
            super();

            this.certificate = certificate;
            this.fileName = fileName;
        }

        @Override
        protected UpdateResult doExecute() {
            FileOutputStream os = null;
            final KeystoreManager ksm = getCvtSecurityManagerConfig().toKeystoreManager();
            final X509Certificate x509Certificate;

            try {
                // The alias comes from the passed Certificate, not from the config's default.
                x509Certificate = ksm.getCertificateFromClientKeystore(this.certificate.getAlias());

                os = new FileOutputStream(new File(this.fileName));

                os.write("-----BEGIN CERTIFICATE-----\n".getBytes());
                os.write(DatatypeConverter.printBase64Binary(x509Certificate.getEncoded()).getBytes());
                os.write("\n-----END CERTIFICATE-----\n".getBytes());

                return new CvtEngineServiceApi.UpdateResult(); // Success
            } catch (final Exception exp) {
                LoggerFacade.errorf(exp, "Exception while exporting certificate file");

                return new CvtEngineServiceApi.UpdateResult("Unable to export certificate.");
            } finally {
                StreamUtil.close(os);
            }
        }
    }

    private class ImportCertificateThread extends SecurityEngineThread {
        private final String alias;

        private final String fileName;

        ImportCertificateThread(final String fileName, final String alias) {
            super();
            this.fileName = fileName;
            this.alias = alias;
        }

        @Override
        protected UpdateResult doExecute() {
            try {
                final KeystoreManager ksm = getCvtSecurityManagerConfig().toKeystoreManager();

                // The worker is passed as the status sink, so import progress reaches the
                // listener.
                ksm.importCertificates(new File(this.fileName), this.alias, this);

                return new CvtEngineServiceApi.UpdateResult();
            } catch (final KeystoreManagerException e) {
                LoggerFacade.errorf(e, "Unable to import Certificate.");
                return new CvtEngineServiceApi.UpdateResult("Unable to import Certificate.");
            }
        }
    }

    private class ImportSingleCertificateThread extends SecurityEngineThread {
        private final String fileName;

        private final boolean toClientKeystore;

        ImportSingleCertificateThread(final String fileName, final boolean toClientKeystore) {
            super();
            this.fileName = fileName;
            this.toClientKeystore = toClientKeystore;
        }

        @Override
        protected UpdateResult doExecute() {
            final KeystoreManager ksm = getCvtSecurityManagerConfig().toKeystoreManager();

            try {
                // The boolean tells the manager which keystore to use. No alias and no progress
                // sink are passed.
                ksm.importCertificates(new File(this.fileName), this.toClientKeystore);
                return new CvtEngineServiceApi.UpdateResult();
            } catch (final KeystoreManagerException e) {
                errorf(e, "Unable to import certificate");
                return new CvtEngineServiceApi.UpdateResult("Unable to import certificate.");
            }
        }

    }

    /**
     * Runs SCEP enrollment with settings from toScepConfig. A true result makes the configured
     * common name the default alias.
     */
    private class RequestCertificateViaScepThread extends SecurityEngineThread {

        RequestCertificateViaScepThread() {
            super();
        }

        @Override
        protected UpdateResult doExecute() {
            try {
                final KeystoreManager ksm = getCvtSecurityManagerConfig().toKeystoreManager();

                final boolean result = ksm.performScepCertificateRequest(getCvtSecurityManagerConfig().toScepConfig(), this);

                if (result) {
                    return setCertificateAsDefault();
                } else {
                    // A false result from the manager is reported as a plain failure, with nothing
                    // logged.
                    return new CvtEngineServiceApi.UpdateResult("Operation failed to complete.");
                }
            } catch (final Exception e) {
                // Catches every Exception, so errors from building the SCEP config are also turned
                // into a failure result.
                LoggerFacade.errorf(e, "Unable to perform SCEP Certificate Request.");
                return new CvtEngineServiceApi.UpdateResult("Unable to perform SCEP Certificate Request.");
            }
        }
    }

    /**
     * Base for all workers. It gives each worker a ticket, stores the UpdateResult from doExecute,
     * and acts as the CertificateStatus progress sink.
     */
    private abstract class SecurityEngineThread extends LongRunningThreadSkeleton implements CertificateStatus {
        private final String ticket;

        protected SecurityEngineThread() {
            super("security", SecurityEngineThread.class, "security");

            // The ticket is "Ticket-" followed by the current time in milliseconds.
            this.ticket = "Ticket-" + DateUtil.newInstance().getTimeInMillis();

            // Starts as a success result, so getResult called before execute finishes reports
            // success.
            this.updateResult = new CvtEngineServiceApi.UpdateResult();
        }

        @Override
        public final void execute() throws Exception {
            // The result is stored before setRunning(false). If doExecute throws, the assignment
            // is skipped and updateResult keeps its initial success value.
            this.updateResult = this.doExecute();
            this.setRunning(false);
        }

        public CvtEngineServiceApi.UpdateResult getResult() {
            return this.updateResult;
        }

        /**
         * Written on the worker thread and read by the caller after join. join makes the write
         * visible to that read.
         */
        private CvtEngineServiceApi.UpdateResult updateResult;

        @Override
        public void setStatus(final int percent, final String statusText, final Color statusColor) {
            // The colour argument is dropped; only the percent and text are forwarded.
            SecurityEngineThread.this.securityOperationUpdate(percent, statusText);
        }

        protected abstract CvtEngineServiceApi.UpdateResult doExecute();

        protected void securityOperationUpdate(final int percent, final String message) {
            SecurityEngine.this.securityOperationUpdate(this.ticket, percent, message);
        }

        String getTicket() {
            return this.ticket;
        }
    }
}
