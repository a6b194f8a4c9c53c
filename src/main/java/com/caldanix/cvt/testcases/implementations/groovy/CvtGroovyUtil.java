/*
 * Helpers for Groovy steps that read script binding variables, plus a result type that pairs an
 * ErrorCode with a string map. The map is built from arguments given as alternating keys and
 * values.
 */
package com.caldanix.cvt.testcases.implementations.groovy;

import com.caldanix.cvt.core.types.CaldaNixBinding;
import com.caldanix.cvt.core.types.tcd.ErrorCode;
import com.caldanix.cvt.testcases.implementations.analyzer.AnalyzerSkeleton;
import com.caldanix.gsa.g2s.commands.AbstractG2SCommand;

import java.util.Map;

import uber.prime.utils.CollectionUtil;
import uber.prime.utils.ValidateUtils;

public final class CvtGroovyUtil
{
    /**
     * Returns null when the variable is not an AnalyzerSkeleton.CommandWrapper or when
     * wrapper.getT2() does not match commandName. The cast to T is unchecked, so a wrong T fails
     * only where the caller uses the result.
     */
    public static <T extends AbstractG2SCommand> T getCommand(final CaldaNixBinding binding, final String name, final String commandName)
    {
        T result = null;

        Object variable = binding.getVariable(name);
        if (variable instanceof AnalyzerSkeleton.CommandWrapper)
        {
            AnalyzerSkeleton.CommandWrapper wrapper = (AnalyzerSkeleton.CommandWrapper) variable;
            if (wrapper.getT2().isCommand(commandName))
            {
                //noinspection unchecked
                result = (T) wrapper.getCommand();
            }
        }

        return result;
    }

    public static <T> T getObject(final CaldaNixBinding binding, final String name)
    {
        return (T)binding.getVariable(name);
    }

    private CvtGroovyUtil()
    {
    }

    public static final class CvtGroovyResult
    {
        private final Map<String, String> arguments;
        private final ErrorCode           error;

        public CvtGroovyResult()
        {
            this(ErrorCode.EMPTY);
        }

        /**
         * The strings are read as key, value, key, value, and the even-length check keeps the
         * pairwise loop inside the array. For example, (error, "a", "1", "b", "2") yields {a=1,
         * b=2}, and a repeated key keeps its last value.
         */
        public CvtGroovyResult(final ErrorCode error, String... strings)
        {
            ValidateUtils.isTrue(strings.length % 2 == 0);

            this.error = error;

            this.arguments = CollectionUtil.newMap("arguments", String.class);

            int i = 0;
            while (i < strings.length) this.arguments.put(strings[i++], strings[i++]);
        }

        /**
         * Pairs from strings are put first and pairs from additional after them, so a key present
         * in both keeps the additional value.
         */
        public CvtGroovyResult(final ErrorCode error, String[] strings, String... additional)
        {
            ValidateUtils.isTrue((strings.length + additional.length) % 2 == 0);

            this.error = error;

            this.arguments = CollectionUtil.newMap("arguments", String.class);

            int i = 0;
            while (i < strings.length) this.arguments.put(strings[i++], strings[i++]);

            int j = 0;
            while (j < additional.length) this.arguments.put(additional[j++], additional[j++]);
        }

        public Map<String, String> getArguments()
        {
            return arguments;
        }

        public ErrorCode getErrorCode()
        {
            return error;
        }

        /**
         * Any code other than ErrorCode.EMPTY counts as an error, so the no-argument constructor
         * gives a non-error result.
         */
        public boolean isError()
        {
            return !error.equals(ErrorCode.EMPTY);
        }

        @Override
        public String toString()
        {
            return isError() ? error.getValue() : "No Error";
        }
    }
}
