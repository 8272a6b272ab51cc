/*
 * Runs one boolean maintenance step, vacuum or vanish, against the data-access logic, with the
 * step chosen by the type given at construction. onPreFlow throws for any type other than the two
 * constants, and flowExecute returns false for such a type.
 */
package com.obmelio.commonLib.android.sqlite;

import com.obmelio.commonLib.exception.CommonRuntimeException;

public final class CommonBooleanFlow extends DataAccessFlowBase<DataAccessLogicBase, Boolean>
{
    public static final int TYPE_VACUUM = 0;
    public static final int TYPE_VANISH = 1;
    
    private final int mType;
    
    public CommonBooleanFlow(DataAccessSetting setting, int type)
    {
        super(setting);
        
        this.mType = type;
    }
    
    @Override
    protected final Boolean flowExecute(IDataAccess dataAccess)
    {
        boolean result = false;
        
        switch(this.mType)
        {
            case TYPE_VACUUM:
                result = this.mDal.vacuum();
                break;
            case TYPE_VANISH:
                result = this.mDal.vanish();
                break;
            // An unknown type returns false here; onPreFlow rejects it with an exception.
            default:
    
                break;
        }
        
        return result;
    }
    
    @Override
    protected final DataAccessLogicBase getDataAccessLogic(IDataAccess dataAccess)
    {
        // The anonymous subclass adds nothing, so the base logic's own vacuum and vanish run.
        return new DataAccessLogicBase(dataAccess)
        {
            // Override nothing.
        };
    }
    
    @Override
    protected final void onPreFlow()
    {
        super.onPreFlow();
        
        switch(this.mType)
        {
            case TYPE_VACUUM:
                // nothing to do.
                break;
            case TYPE_VANISH:
                // nothing to do.
                break;
            default:
                // Any value other than TYPE_VACUUM (0) or TYPE_VANISH (1) ends up here.
                throw new CommonRuntimeException("processing type is invalid.");
        }
    }
}
