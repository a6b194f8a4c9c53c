/*
 * Turns one response-manager action from a test case into two response configurations: one for
 * application-level responses and one for G2S acknowledgements. execute builds the
 * application-level config first and then the acknowledgement config. Each pass walks the same
 * command list and keeps only the command types it handles. Each finished config is logged, stored
 * on the shared context together with the Groovy binding and the action's unit test data, and then
 * handed to the inherited configure method. SEND_RESPONSE bodies are rendered as Groovy templates
 * before they are stored.
 */
package com.caldanix.cvt.testcases.implementations.groovy;

import com.caldanix.cvt.core.types.tcd.GroovyTemplate;
import com.caldanix.cvt.core.types.tcd.UnitTestData;
import com.caldanix.cvt.core.types.tcd.action.ResponseManagerAction;
import com.caldanix.g2s.smarthost.v1.responsemanager.simple.ResponseManagerConfig;
import com.caldanix.g2s.smarthost.v1.responsemanager.simple.responses.ApplicationError;
import com.caldanix.g2s.smarthost.v1.responsemanager.simple.responses.CustomApplicationError;
import com.caldanix.g2s.smarthost.v1.responsemanager.simple.responses.NoResponse;
import com.caldanix.g2s.smarthost.v1.responsemanager.simple.responses.ReplaceSessionId;
import com.caldanix.g2s.smarthost.v1.responsemanager.simple.responses.ResponseSkeleton;
import com.caldanix.g2s.smarthost.v1.responsemanager.simple.responses.SendCommand;
import com.caldanix.gsa.g2s.core.enums.DeviceClass;
import com.caldanix.gsa.g2s.core.types.G2sCommandInfo;
import com.caldanix.gsa.g2s.transport.commsmanager.responsemanager.G2sAckReorderAck;
import com.caldanix.gsa.g2s.transport.commsmanager.responsemanager.G2sAckResponseHttpErrorCode;
import com.caldanix.gsa.g2s.transport.commsmanager.responsemanager.G2sAckResponseManagerConfig;
import com.caldanix.gsa.g2s.transport.commsmanager.responsemanager.G2sAckResponseMessageError;
import com.caldanix.gsa.g2s.transport.commsmanager.responsemanager.G2sAckResponseNoResponse;
import com.caldanix.gsa.g2s.transport.commsmanager.responsemanager.G2sAckResponseSkeleton;
import com.caldanix.gsa.g2s.transport.commsmanager.responsemanager.G2sAckResponseSoapFault;

import uber.prime.logger.LoggerFacade;
import uber.prime.logger.ModernLogger;
import uber.prime.types.XmlContent;
import uber.prime.utils.ValidateUtils;

public final class ResponseManagerActionExecutor extends ActionExecutor {

    /**
     * Fixed description text attached to every error code built here, for both application errors
     * and message errors.
     */
    private static final String RESPONSE_MANAGER_ERROR_CODE = "Response Manager Error Code";
    private final ResponseManagerAction action;

    public ResponseManagerActionExecutor(final GroovyStep parent,
                                         final ResponseManagerAction action) {
        super(parent);
        this.action = action;
    }

    @Override
    void execute() {
        configureResponseManager();
        configureG2sAckResponseManager();
    }

    private void configureG2sAckResponseManager() {
        // Built anew on each call from two fixed labels; it receives only the
        // acknowledgement-level commands of this action.
        final G2sAckResponseManagerConfig config = G2sAckResponseManagerConfig.newInstance("internal", "test");
        infof("    ResponseManagerActionExecutor#configureG2sAckResponseManager");
        infof("        action: %s", action);
        for (final ResponseManagerAction.ResponseManagerCommand command : action.getCommands()) {
            infof("        * command: %s", command);
            Object skeleton = null;
            // Each acknowledgement case builds a skeleton from the command name and the
            // forward-to-session-manager flag. MESSAGE_ERROR also carries the code with the fixed
            // description, and RETURN_HTTP_ERROR_CODE also carries the HTTP status.
            switch (command.getType()) {
                // handled by the regular response manager
                case APPLICATION_ERROR:
                case CUSTOM_ERROR:
                case REPLACE_SESSION_ID:
                case SEND_RESPONSE:
                case SUPPRESS_RESPONSE:
                    // continue moves straight to the next command, so these application-level
                    // types never reach the unsupported-type error below.
                    continue;
                case SUPPRESS_G2S_ACK:
                    skeleton = new G2sAckResponseNoResponse(command.getCommand(), command.isForwardToSessionManager());
                    break;
                case MESSAGE_ERROR:
                    skeleton = new G2sAckResponseMessageError(command.getCommand(), command.getCode(), RESPONSE_MANAGER_ERROR_CODE, command.isForwardToSessionManager());
                    break;
                case SOAP_FAULT:
                    skeleton = new G2sAckResponseSoapFault(command.getCommand(), command.isForwardToSessionManager());
                    break;
                case REORDER_G2SACK:
                    skeleton = new G2sAckReorderAck(command.getCommand(), command.isForwardToSessionManager());
                    break;
                case RETURN_HTTP_ERROR_CODE:
                    skeleton = new G2sAckResponseHttpErrorCode(command.getCommand(), command.getHttpErrorCode(), command.isForwardToSessionManager());
                    break;
            }
            // A type matched by no case leaves skeleton null. It is only logged as an error, and
            // the loop goes on with the next command.
            if (null != skeleton) {
                config.add((G2sAckResponseSkeleton) skeleton);
            } else {
                errorf("<%s /> does not yet support command type %s", "response-manager", command.getType());
            }
        }
        infof("        New Config: %s", config);
        if (config.isEmpty()) {
            infof("            Empty.");
        }
        for (final G2sAckResponseSkeleton response : config.getResponses()) {
            infof("            Response: %s", response);
        }

        // The config is first stored on the context with the binding and test data, and then
        // applied through the inherited method with the same test data.
        final UnitTestData unitTestData = getUnitTestData(action);
        getContext().setG2sAckResponseManager(config, getBinding(), unitTestData);
        configG2sAckResponseManager(config, unitTestData);
    }

    private void configureResponseManager() {

        // The logger given to the config is the device's response manager cast to ModernLogger
        // when one exists, and the shared LoggerFacade instance otherwise.
        final ResponseManagerConfig config = ResponseManagerConfig.newInstance(getEgm().getResponseManager() == null ? LoggerFacade.getInstance() : (ModernLogger) getEgm().getResponseManager(), "internal", "test");
        infof("    ResponseManagerActionExecutor#configureResponseManager");
        for (final ResponseManagerAction.ResponseManagerCommand command : action.getCommands()) {
            infof("        * command: %s", command);
            Object skeleton = null;
            // Only the five application-level types build a skeleton here. The acknowledgement
            // types leave it null, so nothing is added for them in this pass.
            switch (command.getType()) {
                case APPLICATION_ERROR:
                    // The device class normally comes from the command set of the device's schema
                    // version, looked up by the command name.
                    G2sCommandInfo cmdInfo = getEgm().getSchemaVersion().getCommandSet().getCommand(command.getCommand());
                    if (cmdInfo == null) {
                        // When the schema has no entry, the element name is the text before the
                        // first dot; for example "cabinet.getDeviceStatus" gives "cabinet". A name
                        // without a dot makes substring(0, -1) throw.
                        final String elementName = command.getCommand().substring(0, command.getCommand().indexOf('.'));
                        final DeviceClass deviceClass = DeviceClass.getInstanceByElementName(elementName);
                        // If no device class has that element name, notNull fails with this
                        // message and the rest of the configuration is not built.
                        ValidateUtils.notNull(deviceClass, "Unable to map element name '%s' to a valid Device Class instance", elementName);
                        skeleton = new ApplicationError(deviceClass, command.getCommand(), command.getEventCode(), command.getCode(), RESPONSE_MANAGER_ERROR_CODE, command.isForwardToSessionManager());
                    } else {
                        skeleton = new ApplicationError(cmdInfo.getDeviceClass(), command.getCommand(), command.getEventCode(), command.getCode(), RESPONSE_MANAGER_ERROR_CODE, command.isForwardToSessionManager());
                    }
                    break;
                case CUSTOM_ERROR:
                    // CUSTOM_ERROR, REPLACE_SESSION_ID and SUPPRESS_RESPONSE use the command-set
                    // lookup directly and have no element-name fallback.
                    cmdInfo = getEgm().getSchemaVersion().getCommandSet().getCommand(command.getCommand());
                    skeleton = new CustomApplicationError(cmdInfo.getDeviceClass(), command.getCommand(), command.getEventCode(), command.getCode(), RESPONSE_MANAGER_ERROR_CODE, command.isForwardToSessionManager());
                    break;
                case REPLACE_SESSION_ID:
                    cmdInfo = getEgm().getSchemaVersion().getCommandSet().getCommand(command.getCommand());
                    skeleton = new ReplaceSessionId(cmdInfo.getDeviceClass(), command.getCommand(), command.getEventCode(), command.getReplacementSessionId(), command.isForwardToSessionManager());
                    break;
                case SEND_RESPONSE:
                    // The lookup and the template rendering are both inside the try. On failure
                    // the error is logged, skeleton stays null, and only this command is dropped
                    // while the others are still configured.
                    try {
                        cmdInfo = getEgm().getSchemaVersion().getCommandSet().getCommand(command.getCommand());
                        skeleton = new SendCommand(cmdInfo.getDeviceClass(), command.getCommand(), command.getEventCode(), filter(command), true, command.isForwardToSessionManager());
                    } catch (Exception e) {
                        errorf(e, "        Unable to configure the Response Manager");
                    }
                    break;
                case SUPPRESS_G2S_ACK:
                    break;
                case SUPPRESS_RESPONSE:
                    cmdInfo = getEgm().getSchemaVersion().getCommandSet().getCommand(command.getCommand());
                    skeleton = new NoResponse(cmdInfo.getDeviceClass(), command.getCommand(), command.getEventCode(), command.isForwardToSessionManager());
                    break;
                case MESSAGE_ERROR:
                    break;
                case SOAP_FAULT:
                    break;
                case REORDER_G2SACK:
                    break;
                case RETURN_HTTP_ERROR_CODE:
                    break;
            }
            // Every application-level skeleton gets the same schedule: start on instance 1, repeat
            // count 1, and the repeat-pattern flag set to true.
            if (null != skeleton) {
                ((ResponseSkeleton) skeleton).setStartOnXInstance(1);
                ((ResponseSkeleton) skeleton).setRepeatYTimes(1);
                ((ResponseSkeleton) skeleton).setRepeatPattern(true);
                config.add((ResponseSkeleton) skeleton);
            }
        }
        infof("        New Config: %s", config);
        if (config.isEmpty()) {
            infof("            Empty.");
        }
        for (final ResponseSkeleton response : config.getResponses()) {
            infof("            Response: %s", response);
        }

        // Stored on the context and then applied, in the same order as the acknowledgement pass.
        final UnitTestData unitTestData = getUnitTestData(action);
        getContext().setResponseManager(config, getBinding(), unitTestData);
        configResponseManager(config, unitTestData);
    }

    /**
     * Takes the first XML fragment of the command's class-and-command content, renders it through
     * the inherited Groovy template execution, and wraps the rendered text as XML for the
     * SEND_RESPONSE body.
     */
    private XmlContent filter(final ResponseManagerAction.ResponseManagerCommand command) {
        final XmlContent content = command.getG2sClassAndCommand().toXmlFirst();
        final String result = execute(new GroovyTemplate(content.getContent()));
        return new XmlContent(result);
    }
}
