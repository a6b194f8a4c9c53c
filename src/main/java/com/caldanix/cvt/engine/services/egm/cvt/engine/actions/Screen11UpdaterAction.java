/*
 * Folds a universe edited on screen 11 back into the current Test Session Template and returns
 * screen 23 info for the result. The submitted universe is first propagated in place and then
 * applied to the current template. A copy of that template is saved under a new file as a
 * temporary template and becomes current. Finally, the template that is current at that point is
 * applied to the universe. Any exception is logged, and a screen 23 built without applying the
 * template is returned instead.
 */
package com.caldanix.cvt.engine.services.egm.cvt.engine.actions;

import com.caldanix.cvt.engine.services.egm.cvt.engine.CvtStateMachine;
import com.caldanix.cvt.engine.services.egm.cvt.listener.types.CvtScreenInfo11;
import com.caldanix.cvt.engine.services.egm.cvt.listener.types.CvtScreenInfo23;
import com.caldanix.cvt.engine.types.TestSessionTemplate;
import com.caldanix.cvt.engine.types.TestSessionTemplateCatalog;

import java.io.File;

import uber.prime.utils.ValidateUtils;

public class Screen11UpdaterAction
    extends StateMachineAction
{
    private final CvtScreenInfo11 screenInfo11;

    public Screen11UpdaterAction(final CvtStateMachine parent, final CvtScreenInfo11 screenInfo11)
    {
        super(Screen11UpdaterAction.class, "screen-11-updater", parent);
        this.screenInfo11 = screenInfo11;
    }

    /**
     * Updates and applies the Current Test Session Template
     */
    public CvtScreenInfo23 execute()
    {
        infof("Need to update and apply Current Test Session Template with new screen 11: %s", screenInfo11);

        infof("The Universe as sent to us:");
        infof("* Universe: %s", screenInfo11.getUniverse());
        // Changes the submitted universe in place; it is logged before and after so the effect can
        // be compared.
        screenInfo11.getUniverse().propagate();
        infof("The Universe after propagation:");
        infof("* Universe: %s", screenInfo11.getUniverse());

        try
        {
            TestSessionTemplate currentTestSessionTemplate = getCurrentTestSessionTemplate();

            // Without a current template, nothing is saved and the code goes straight to applying
            // whatever id is current.
            if (currentTestSessionTemplate != null)
            {
                /*
                 * Apply the updates to the Current Test Session Template
                 */
                currentTestSessionTemplate.apply(screenInfo11.getUniverse());

                /*
                 * Create a new Test Session Template based on the Current Test
                 * Session Template
                 */
                TestSessionTemplate starredTestSessionTemplate = null;

                // A temporary template keeps its name, while a saved one gets a " *" suffix; for
                // example, "Night Run" becomes "Night Run *". Because the copy is marked temporary
                // below, later edits keep that name instead of adding another suffix.
                if (currentTestSessionTemplate.isTemporary())
                {
                    starredTestSessionTemplate = newTestSessionTemplate(currentTestSessionTemplate.getName());
                }
                else
                {
                    starredTestSessionTemplate = newTestSessionTemplate(currentTestSessionTemplate.getName() + " *");
                }

                // Existing temporary templates are removed before the new copy is saved and marked
                // temporary.
                removeTemporaryTestSessionTemplates();
                starredTestSessionTemplate.replaceWith(currentTestSessionTemplate);

                // If current selection criteria exist, they overwrite the criteria copied from the
                // template.
                if (getCurrentCvtTestSelectionCriteria() != null)
                {
                    starredTestSessionTemplate.getTestSelectionCriteria().update(getCurrentCvtTestSelectionCriteria());
                }

                File file = TestSessionTemplateCatalog.newFileName();
                ValidateUtils.notNull(file, "new filename cannot be null");
                starredTestSessionTemplate.setTemporary(true);
                saveAs(starredTestSessionTemplate, file);
                setCurrentTestSessionTemplate(starredTestSessionTemplate.getId());
            }
            // Uses the id that was just set when a template existed, otherwise the id that was
            // already current.
            return applyTestSessionTemplateToUniverse(getCurrentTestSessionTemplateId());
        }
        catch (Exception e)
        {
            errorf(e, "Unable to load/process new Test Session Template");
            return makeCvtScreenInfo23();
        }
    }
}
