package webkitsupport;

import org.chromium.support_lib_boundary.ScriptHandlerBoundaryInterface;

/**
 * The registered document-start script, kept so that the next registration removes it first.
 */
public final class ScriptHandlerWrapper {
   public final ScriptHandlerBoundaryInterface boundaryInterface;

   public ScriptHandlerWrapper(ScriptHandlerBoundaryInterface boundaryInterface) {
      this.boundaryInterface = boundaryInterface;
   }
}
