/*
 * Loads demo EGM definitions from XML files and runs each one as a simulated EGM on its own
 * launcher thread, writing the G2S traffic it would exchange with a host into the transcript.
 * Construction finds the .xml files under the demo egms config directory, builds a DemoCvtEgmImpl
 * from each, registers an EgmLauncher under its EgmId in the egms map and starts its thread. Each
 * execute call does the work of the launcher's current state: STARTING waits a random delay,
 * KNOCKING announces the EGM and waits for selection, SELECTED runs the start-up exchange, and
 * UNDER_TEST sends keep-alives. notifySelectedEgm and forgetEgm move launchers between states
 * through setEgmState, whose semaphore release wakes a launcher waiting in KNOCKING.
 */
package com.caldanix.cvt.engine.services.egm.smarthost.demo;

import com.caldanix.cvt.engine.services.egm.cvt.listener.types.CvtScreenInfo00;
import com.caldanix.cvt.engine.services.egm.smarthost.SmartHostDemoServiceSource;
import com.caldanix.cvt.engine.services.tcd.TcdServiceApi;
import com.caldanix.cvt.engine.services.types.SendCommandToTranscript;
import com.caldanix.cvt.engine.types.CvtEgm;
import com.caldanix.gsa.common.services.PlatformServicesManagerFactoryImpl;
import com.caldanix.gsa.common.transcript.TranscriptManager;
import com.caldanix.gsa.common.transcript2.types.TranscriptableMessage;
import com.caldanix.gsa.g2s.commands.AbstractG2SCommand;
import com.caldanix.gsa.g2s.commands.communications.CommunicationsCommsDisabled;
import com.caldanix.gsa.g2s.commands.communications.CommunicationsCommsOnLine;
import com.caldanix.gsa.g2s.commands.communications.CommunicationsDescriptorList;
import com.caldanix.gsa.g2s.commands.communications.CommunicationsGetDescriptor;
import com.caldanix.gsa.g2s.commands.communications.CommunicationsKeepAlive;
import com.caldanix.gsa.g2s.core.enums.DeviceClass;
import com.caldanix.gsa.g2s.core.messages.G2SACK;
import com.caldanix.gsa.g2s.core.types.DeviceId;
import com.caldanix.gsa.g2s.core.types.EgmId;
import com.caldanix.gsa.g2s.core.types.G2SSchemaVersion;
import com.caldanix.gsa.g2s.core.types.HostId;
import com.caldanix.gsa.g2s.datamodel.bindings.GetDescriptorFilter;
import com.caldanix.gsa.g2s.datamodel.bindings.communications.CommunicationsGetDescriptorCommandSkeleton;
import com.caldanix.gsa.g2s.devices.CommunicationsDevice;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.util.Map;
import java.util.concurrent.Semaphore;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicLong;

import uber.prime.logger.LoggerFacade;
import uber.prime.logger.LoggerProvider;
import uber.prime.logger.ModernLogger;
import uber.prime.threads.LongRunningThreadSkeleton;
import uber.prime.threads.ThreadManagerUtil;
import uber.prime.types.UberDuration;
import uber.prime.utils.CollectionUtil;
import uber.prime.utils.FileUtil;
import uber.prime.utils.RandomUtil;
import uber.prime.utils.StreamUtil;
import uber.prime.utils.ThreadUtil;
import uber.prime.utils.UberEnvironment;
import uber.prime.utils.ValidateUtils;

public class DemoEgmService extends LoggerProvider {

    /**
     * Drives one demo EGM through its states; egmState is written both by this thread in execute
     * and by service callers through setEgmState, which is why it is volatile.
     */
    private static class EgmLauncher extends LongRunningThreadSkeleton {
        public enum EgmState {
            KNOCKING, SELECTED, STARTING, UNDER_TEST,
        }

        /**
         * Bound for the random starting command id: for example, a random long of 1234567 starts
         * the counter at 1234567 % 999999 = 234568.
         */
        private static final int MAX_COMMAND_ID = 999999;

        private static final int MAX_STARTUP_SLEEP = 10000;

        private static final int MIN_STARTUP_SLEEP = 10000;

        /**
         * Seconds a KNOCKING step waits for a state change before it returns.
         */
        private static final int SEMAPHORE_AQUIRE_TIMEOUT = 30;

        /**
         * Next id for transcripted commands; getAndIncrement gives each command its own id.
         */
        private final AtomicLong commandId;

        private final CvtEgm egm;

        private volatile EgmState egmState;

        private final HostId hostId;

        /**
         * True from a SELECTED transition until the next KNOCKING one; STARTING and UNDER_TEST
         * transitions leave it as it was.
         */
        private volatile boolean selected;

        /**
         * Starts with no permits; setEgmState releases one so that a KNOCKING wait can end before
         * its timeout.
         */
        private final Semaphore semaphore;

        private final SmartHostDemoServiceSource source;

        EgmLauncher(final SmartHostDemoServiceSource source, final CvtEgm egm, final HostId hostId) {
            super(
                    "EGM: " + egm.getEgmId().getEgmId(),
                    LoggerFacade.getInstanceByClassName(EgmLauncher.class, egm.getEgmId().getEgmId()));

            ValidateUtils.notNull(egm);

            this.source = source;
            this.egm = egm;
            // Seeded from a random long reduced modulo MAX_COMMAND_ID, then counted up by one per
            // command.
            commandId = new AtomicLong(Math.abs(RandomUtil.nextLong()) % MAX_COMMAND_ID);

            this.hostId = hostId;

            // Every launcher begins in STARTING, so it sits through the random startup delay
            // before it knocks.
            egmState = EgmState.STARTING;

            semaphore = new Semaphore(0);
        }

        @Override
        public void execute() throws Exception {
            // Each call does one step for the current state and returns; only the SELECTED and
            // STARTING branches change the state here, and every other change comes through
            // setEgmState.
            switch (egmState) {
                case KNOCKING:
                    debugf("Knock knock...");

                    CommunicationsDevice commsDevice = egm.getDevice(CommunicationsDevice.class, hostId);
                    CommunicationsCommsOnLine command =
                            new CommunicationsCommsOnLine.Builder(commsDevice, "http://www.demo-vendor.example/Egm").build();
                    // The command is logged as inbound from the client, and its transcript message
                    // is kept so that the ack can be linked to it.
                    TranscriptableMessage originalTranscriptMessage = sendToTranscript(command);
                    G2SACK ack = new G2SACK(getSchemaVersion(), hostId, getEgmId(), "G2S_MSX003", "");
                    sendToTranscript(ack, originalTranscriptMessage);
                    source.reportConnectedEgm(egm);

                    // The EGM is reported as connected, then as comms-disabled two seconds later,
                    // before it waits for selection.
                    UberDuration.C_2_SECONDS.sleep();

                    source.reportCommsDisabled(egm);

                    // Wait for a selection event...
                    semaphore.drainPermits();
                    semaphore.tryAcquire(1, SEMAPHORE_AQUIRE_TIMEOUT, TimeUnit.SECONDS);
                    break;

                case SELECTED:
                    // The start-up exchange is written in this order: comms online, comms
                    // disabled, get descriptor, descriptor list, each followed by its ack.
                    sendCommsOnLine();
                    sendCommsDisabled();
                    sendGetDescriptor();
                    sendDescriptorList();

                    egmState = EgmState.UNDER_TEST;
                    break;

                case STARTING:
                    // Sleeps MIN_STARTUP_SLEEP plus a random draw bounded by MAX_STARTUP_SLEEP;
                    // for example, a draw of 2500 gives 12500.
                    ThreadUtil.sleep(MIN_STARTUP_SLEEP + RandomUtil.nextInt(MAX_STARTUP_SLEEP));
                    // Checked again because setEgmState may have moved the launcher to SELECTED or
                    // KNOCKING during the sleep, and that newer state must not be overwritten.
                    if (egmState == EgmState.STARTING) {
                        egmState = EgmState.KNOCKING;
                    }
                    break;

                case UNDER_TEST:
                    // Each UNDER_TEST step waits 30 seconds and then records one keep-alive with
                    // its ack, so the transcript shows periodic traffic while the EGM is under
                    // test.
                    UberDuration.C_30_SECONDS.sleep();

                    commsDevice = egm.getDevice(CommunicationsDevice.class, hostId);
                    CommunicationsKeepAlive keepAlive = new CommunicationsKeepAlive(commsDevice);
                    TranscriptableMessage originalTranscriptableMessage = sendToTranscript(keepAlive);
                    ack = new G2SACK(getSchemaVersion(), hostId, getEgmId());
                    sendToTranscript(ack, originalTranscriptableMessage);
                    break;
            }
        }

        public boolean isSelected() {
            return selected;
        }

        @Override
        public String toString() {
            return "EgmLauncher( " //
                    + "egmId=" + egm.getEgmId().toDisplayable() + ", " //
                    + "state=" + egmState + ", " //
                    + "selected=" + selected //
                    + " )";
        }

        protected EgmId getEgmId() {
            return egm.getEgmId();
        }

        protected G2SSchemaVersion getSchemaVersion() {
            return egm.getSchemaVersion();
        }

        @Override
        protected void initThread() {
            // Nothing to do...
            return;
        }

        protected void sendCommsDisabled() {
            CommunicationsDevice commsDevice = egm.getDevice(CommunicationsDevice.class, hostId);
            CommunicationsCommsDisabled command = new CommunicationsCommsDisabled(commsDevice);
            TranscriptableMessage originalTranscriptableMessage = sendToTranscript(command);
            G2SACK ack = new G2SACK(getSchemaVersion(), hostId, getEgmId());
            sendToTranscript(ack, originalTranscriptableMessage);
        }

        protected void sendCommsOnLine() {
            CommunicationsDevice commsDevice = egm.getDevice(CommunicationsDevice.class, hostId);
            CommunicationsCommsOnLine command =
                    new CommunicationsCommsOnLine.Builder(commsDevice, "http://www.demo-vendor.example/Egm").build();
            TranscriptableMessage originalTranscriptableMessage = sendToTranscript(command);
            G2SACK ack = new G2SACK(getSchemaVersion(), hostId, getEgmId());
            sendToTranscript(ack, originalTranscriptableMessage);
        }

        /**
         * Builds the list from the EGM's own descriptors for all device classes and devices; the
         * anonymous request skeleton answers its request class and id with the ALL values passed
         * to its constructor.
         */
        protected void sendDescriptorList() {
            CommunicationsDevice commsDevice = egm.getDevice(CommunicationsDevice.class, hostId);
            CommunicationsDescriptorList command = //
                    new CommunicationsDescriptorList(commsDevice, hostId, egm.getDescriptors(hostId,
                            new CommunicationsGetDescriptorCommandSkeleton(DeviceClass.ALL, DeviceId.ALL_DEVICES) {
                                @Override
                                public DeviceClass getRequestDeviceClass() {
                                    return getDeviceClass();
                                }

                                @Override
                                public DeviceId getRequestDeviceId() {
                                    return getDeviceId();
                                }
                            }));
            TranscriptableMessage originalTranscriptableMessage = sendToTranscript(command);
            // The descriptor list's transcript message id is stored on the EGM.
            egm.setDescriptorListMessage(originalTranscriptableMessage.getMessageId());
            G2SACK ack = new G2SACK(getSchemaVersion(), hostId, getEgmId());
            sendToTranscript(ack, originalTranscriptableMessage);
        }

        protected void sendGetDescriptor() {
            CommunicationsDevice commsDevice = egm.getDevice(CommunicationsDevice.class, hostId);
            // The filter covers all device classes and all devices, with every flag set to true.
            GetDescriptorFilter filter =
                    new GetDescriptorFilter(DeviceClass.ALL, DeviceId.ALL_DEVICES, true, true, true, true, true, true);
            CommunicationsGetDescriptor command = new CommunicationsGetDescriptor(commsDevice, filter);
            TranscriptableMessage originalTranscriptableMessage = sendToTranscript(command);
            G2SACK ack = new G2SACK(getSchemaVersion(), hostId, getEgmId());
            sendToTranscript(ack, originalTranscriptableMessage);
        }

        /**
         * Records a command as inbound from the EGM client end, tagged with the next command id,
         * and returns the transcript message that its ack links to.
         */
        protected TranscriptableMessage sendToTranscript(final AbstractG2SCommand command) {
            return new SendCommandToTranscript(getSchemaVersion(), //
                    command, //
                    getEgmId(), //
                    commandId.getAndIncrement(), //
                    TranscriptManager.Direction.INBOUND, //
                    TranscriptManager.End.CLIENT, //
                    hostId).execute();
        }

        /**
         * Records an ack as outbound from the host end, linked to the transcript message of the
         * command it answers.
         */
        protected void sendToTranscript(final G2SACK ack, final TranscriptableMessage originalTranscriptMessage) {
            new SendAckToTranscriptThread( //
                    getSchemaVersion(), //
                    ack, //
                    TranscriptManager.Direction.OUTBOUND, //
                    TranscriptManager.End.HOST, //
                    originalTranscriptMessage).execute();
        }

        CvtEgm getEgm() {
            return egm;
        }

        /**
         * Sets the state and updates selected for SELECTED and KNOCKING only, then releases one
         * permit so that a launcher blocked in its KNOCKING wait returns early and acts on the new
         * state.
         */
        void setEgmState(final EgmState egmState) {
            this.egmState = egmState;

            if (egmState == EgmState.SELECTED) {
                selected = true;
            } else
            if (egmState == EgmState.KNOCKING) {
                selected = false;
            }

            semaphore.release();
        }
    }

    /**
     * Finds the demo EGM files and starts a launcher for each; an exception from the traversal is
     * logged and not rethrown, so it does not stop the service from being constructed.
     */
    private class EgmLoader extends LoggerProvider {
        EgmLoader() {
            super(EgmLoader.class, "egm-loader");
        }

        void load(final TcdServiceApi tcd, final HostId hostId) {
            ValidateUtils.notNull(tcd);

            try {
                // Searches the config directory's demo/egms folder for files ending in .xml.
                FileUtil.traverse(
                        new File(UberEnvironment.getConfigDirectory() + File.separator + "demo" + File.separator //
                                + "egms"),
                        new Callback(this, tcd, hostId),
                        ".xml");
            } catch (Exception e) {
                errorf(e, "Failed to traverse or load EGMs");
            }
        }

        /**
         * Called once for each matching file, with the loader's logger and the TCD service and
         * host id that every EGM shares.
         */
        private class Callback extends LoggerProvider implements FileUtil.TraverseCallback {
            private final HostId hostId;

            private final TcdServiceApi tcd;

            Callback(final ModernLogger logger, final TcdServiceApi tcd, final HostId hostId) {
                super(logger);

                this.tcd = tcd;
                this.hostId = hostId;
            }

            @Override
            public void execute(final File file) throws Exception {
                InputStream is = null;

                try {
                    is = new FileInputStream(file);
                    // The EGM is parsed from the file stream with the service's schema version and
                    // the TCD service; finally closes the stream whether or not loading succeeds.
                    DemoCvtEgmImpl egm = new DemoCvtEgmImpl(DemoEgmService.this.getSchemaVersion(), tcd, is);
                    egm.load();
                    // The demo EGM is reported to and driven by the host its launcher speaks for.
                    egm.setHostId(hostId);

                    EgmLauncher launcher = new EgmLauncher(DemoEgmService.this.getSource(), egm, hostId);

                    // The launcher is registered in the map before its thread starts, so selection
                    // and lookups can already reach it.
                    DemoEgmService.this.add(launcher);

                    Thread thread = ThreadManagerUtil.newInstance(launcher, "CVT Launcher: " + egm.getEgmId().getEgmId());
                    thread.start();

                    infof("Started EGM %s", egm.getEgmId());
                } finally {
                    StreamUtil.close(is);
                }
            }
        }
    }

    /**
     * Launchers keyed by EGM id; a second file with the same EGM id replaces the earlier entry.
     */
    private final Map<EgmId, EgmLauncher> egms;

    private final SmartHostDemoServiceSource source;

    /**
     * Looks up the TCD service from the platform services manager and passes it to the private
     * constructor.
     */
    DemoEgmService(final SmartHostDemoServiceSource source, final HostId hostId) {
        this(source, //
                PlatformServicesManagerFactoryImpl.newInstance()
                        .getInstance()
                        .getServiceApi(TcdServiceApi.class)
                        .get(),
                hostId);
    }

    private DemoEgmService(final SmartHostDemoServiceSource source, final TcdServiceApi tcd, final HostId hostId) {
        super(LoggerFacade.getInstanceByClassName(DemoEgmService.class));

        this.source = ValidateUtils.notNull(source);

        // Created before loading, because each loaded launcher is added to it.
        egms = CollectionUtil.newMap("egms", EgmId.class);

        // Loading runs inside the constructor, so the launcher threads are already running when it
        // returns.
        new EgmLoader().load(tcd, hostId);
    }

    protected void add(final EgmLauncher egm) {
        ValidateUtils.notNull(egm);
        ValidateUtils.notNull(egm.getEgmId());

        egms.put(egm.getEgmId(), egm);
    }

    protected G2SSchemaVersion getSchemaVersion() {
        return source.getSchemaVersion();
    }

    protected SmartHostDemoServiceSource getSource() {
        return source;
    }

    /**
     * Sends the launcher back to STARTING, so it waits a new random delay and knocks again; this
     * transition leaves selected unchanged, and unknown ids are ignored.
     */
    void forgetEgm(final HostId hostId, final EgmId egmId) {
        EgmLauncher launcher = egms.get(egmId);

        if (launcher != null) {
            launcher.setEgmState(EgmLauncher.EgmState.STARTING);
        }
    }

    CvtEgm getEgm(final HostId hostId, final EgmId egmId) {
        EgmLauncher launcher = egms.get(egmId);
        return launcher.getEgm();
    }

    /**
     * Returns the EGM of the first launcher found with selected set, or null if no launcher is
     * selected.
     */
    CvtEgm getSelectedEgm() {
        for (EgmLauncher egm : egms.values()) {
            if (egm.isSelected()) {
                return egm.getEgm();
            }
        }

        return null;
    }

    /**
     * Moves every launcher to KNOCKING, which clears all selected flags, then moves the launcher
     * matching the entry's EGM id to SELECTED; if no launcher has that id, all are left knocking
     * and an error is logged.
     */
    void notifySelectedEgm(final CvtScreenInfo00.EgmEntry egmEntry) {
        // All other EGMs at KNOCKING...
        for (EgmLauncher egm : egms.values()) {
            egm.setEgmState(EgmLauncher.EgmState.KNOCKING);
        }

        EgmLauncher egm = egms.get(egmEntry.getEgmId());

        // Toggle to selected...
        if (egm == null) {
            // Error...
            errorf("Something has gone horribly wrong in here: %s", egmEntry);
        } else {
            egm.setEgmState(EgmLauncher.EgmState.SELECTED);
        }
    }
}
