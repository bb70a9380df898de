package com.google.android.gms.fitness;

import android.os.Bundle;

import com.google.android.gms.auth.api.signin.GoogleSignInOptionsExtension;
import com.google.android.gms.common.api.Scope;
import com.google.android.gms.fitness.data.DataType;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for Google Fit's FitnessOptions (play-services-fitness is not served): the data types
 * a sign-in asks to read.
 */
public final class FitnessOptions implements GoogleSignInOptionsExtension {

    public static final int ACCESS_READ = 0;

    private final List<DataType> mDataTypes;

    private FitnessOptions(List<DataType> dataTypes) {
        mDataTypes = dataTypes;
    }

    public static Builder builder() {
        return new Builder();
    }

    public static final class Builder {
        private final List<DataType> mDataTypes = new ArrayList<>();

        public Builder addDataType(DataType dataType, int access) {
            mDataTypes.add(dataType);
            return this;
        }

        public FitnessOptions build() {
            return new FitnessOptions(mDataTypes);
        }
    }

    @Override
    public int getExtensionType() {
        return FITNESS;
    }

    @Override
    public Bundle toBundle() {
        return new Bundle();
    }

    @Override
    public List<Scope> getImpliedScopes() {
        List<Scope> scopes = new ArrayList<>();
        for (DataType dataType : mDataTypes) {
            // One scope per type name here; the library's scopes go by data category instead.
            scopes.add(new Scope("https://www.googleapis.com/auth/fitness." + dataType.getName() + ".read"));
        }
        return scopes;
    }
}
