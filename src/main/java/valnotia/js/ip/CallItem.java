package valnotia.js.ip;

/**
 * State of one active call: function, code block, eval target, scope stack, local variables and
 * stack bases.
 */
class CallItem
{
// Zugeh?riger Funktions-Eintrag
SourceFunction aFunction;
// Aufgerufene Params (erzeugtes Array kann gr??er sein)
int iRealParamCount;
// aktueller aufgerufener Code
CodeBlock aCodeBlock;
// falls != null, Eval, aber an diesem this
Object pEvalThis;
// Start dieses Evals
CodeBlock pEvalCodeBlock;

// Scope-Rest-Stacks, inkl. Base
Object[] pWithStack;
int iWithCount;
// Objekt der lokalen Variablen
BaseObj pLocalVarObj;
// Daten fuer die Stacks Push/Pop
int iOldExpTop;
int iParamBase, iLocalBase;
int iExpStackBase, iNeededStackSize;
// Daten fuer die Debugger-Aufrufe
int iDbgPC;
Object pDbgThis;
boolean bDbgIsEval;
}
