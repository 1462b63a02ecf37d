/*
 * Maps each command label to a handler Kind and a permission string, then passes those, the sender
 * and the arguments to a Dispatcher. Labels, permissions and helpers are all reached through
 * java.lang.invoke. Strings come from a static method of B, while the dispatcher, the route
 * readers, the dispatch itself and the error text come from call sites built by static methods of
 * j. Each result, or the LinkageError raised while producing it, is stored once in a numbered cell
 * of Linkage.cells and reused. The route table is filled during class initialisation, so every
 * string cell is linked before the first run.
 */
package pl.norronor;

import java.lang.invoke.CallSite;
import java.lang.invoke.MethodHandle;
import java.lang.invoke.MethodHandles;
import java.lang.invoke.MethodType;
import java.lang.invoke.WrongMethodTypeException;
import java.util.Map;
import java.util.concurrent.atomic.AtomicReferenceArray;

import org.bukkit.command.CommandSender;

final class CommandRoutes
{
    /**
     * Built once, at class initialisation, from 24 label and route pairs whose 48 strings come
     * from text0 to text47. Map.ofEntries rejects two equal labels with IllegalArgumentException
     * and null keys with NullPointerException. Such a failure, or any linkage error here, aborts
     * class initialisation, and later uses of the class then fail as well. Lookups are exact
     * string matches.
     */
    private static final Map<String,Route> commands=Map.ofEntries(
            Map.entry(text0(),new Route(Kind.cn,text1())),
            Map.entry(text2(),new Route(Kind.cn,text3())),
            Map.entry(text4(),new Route(Kind.cc,text5())),
            Map.entry(text6(),new Route(Kind.cc,text7())),
            Map.entry(text8(),new Route(Kind.cl,text9())),
            Map.entry(text10(),new Route(Kind.ca,text11())),
            Map.entry(text12(),new Route(Kind.ca,text13())),
            Map.entry(text14(),new Route(Kind.ci,text15())),
            Map.entry(text16(),new Route(Kind.cj,text17())),
            Map.entry(text18(),new Route(Kind.cf,text19())),
            Map.entry(text20(),new Route(Kind.ck,text21())),
            Map.entry(text22(),new Route(Kind.ck,text23())),
            Map.entry(text24(),new Route(Kind.cf,text25())),
            Map.entry(text26(),new Route(Kind.cf,text27())),
            Map.entry(text28(),new Route(Kind.cf,text29())),
            Map.entry(text30(),new Route(Kind.cg,text31())),
            Map.entry(text32(),new Route(Kind.cg,text33())),
            Map.entry(text34(),new Route(Kind.cg,text35())),
            Map.entry(text36(),new Route(Kind.cg,text37())),
            Map.entry(text38(),new Route(Kind.cd,text39())),
            Map.entry(text40(),new Route(Kind.ch,text41())),
            Map.entry(text42(),new Route(Kind.ce,text43())),
            Map.entry(text44(),new Route(Kind.ce,text45())),
            Map.entry(text46(),new Route(Kind.cm,text47())));

    private CommandRoutes(){}

    // Runs the handler registered under the label, or fails for an unknown label.
    static void run(CommandSender sender,String label,String... args)
    {
        Route route=commands.get(label);
        // Arguments are evaluated left to right: first the dispatcher, then the route's handler,
        // then its permission. A linkage error in any of them stops the call before dispatch runs.
        // The error message is built only when no route matched.
        if(route!=null)dispatch(dispatcher(),sender,handlerOf(route),permissionOf(route),args); else
            throw new IllegalArgumentException(unknownMessage(label));
    }

    /**
     * Pairs a label's handler Kind with its permission string; H and Q return the same values as
     * the generated accessors.
     */
    private record Route(Kind handler,String permission)
    {
        public Kind H()
        {
            return handler;
        }

        public String Q()
        {
            return permission;
        }
    }

    /**
     * text0 reads cell 0, while each later textN reads cell N+1, because cell 1 holds the handle
     * from textBootstrap. text47 therefore uses cell 48.
     */
    private static String text0()
    {
        return resolveText(0);
    }

    private static String text1()
    {
        return resolveText(2);
    }

    private static String text2()
    {
        return resolveText(3);
    }

    private static String text3()
    {
        return resolveText(4);
    }

    private static String text4()
    {
        return resolveText(5);
    }

    private static String text5()
    {
        return resolveText(6);
    }

    private static String text6()
    {
        return resolveText(7);
    }

    private static String text7()
    {
        return resolveText(8);
    }

    private static String text8()
    {
        return resolveText(9);
    }

    private static String text9()
    {
        return resolveText(10);
    }

    private static String text10()
    {
        return resolveText(11);
    }

    private static String text11()
    {
        return resolveText(12);
    }

    private static String text12()
    {
        return resolveText(13);
    }

    private static String text13()
    {
        return resolveText(14);
    }

    private static String text14()
    {
        return resolveText(15);
    }

    private static String text15()
    {
        return resolveText(16);
    }

    private static String text16()
    {
        return resolveText(17);
    }

    private static String text17()
    {
        return resolveText(18);
    }

    private static String text18()
    {
        return resolveText(19);
    }

    private static String text19()
    {
        return resolveText(20);
    }

    private static String text20()
    {
        return resolveText(21);
    }

    private static String text21()
    {
        return resolveText(22);
    }

    private static String text22()
    {
        return resolveText(23);
    }

    private static String text23()
    {
        return resolveText(24);
    }

    private static String text24()
    {
        return resolveText(25);
    }

    private static String text25()
    {
        return resolveText(26);
    }

    private static String text26()
    {
        return resolveText(27);
    }

    private static String text27()
    {
        return resolveText(28);
    }

    private static String text28()
    {
        return resolveText(29);
    }

    private static String text29()
    {
        return resolveText(30);
    }

    private static String text30()
    {
        return resolveText(31);
    }

    private static String text31()
    {
        return resolveText(32);
    }

    private static String text32()
    {
        return resolveText(33);
    }

    private static String text33()
    {
        return resolveText(34);
    }

    private static String text34()
    {
        return resolveText(35);
    }

    private static String text35()
    {
        return resolveText(36);
    }

    private static String text36()
    {
        return resolveText(37);
    }

    private static String text37()
    {
        return resolveText(38);
    }

    private static String text38()
    {
        return resolveText(39);
    }

    private static String text39()
    {
        return resolveText(40);
    }

    private static String text40()
    {
        return resolveText(41);
    }

    private static String text41()
    {
        return resolveText(42);
    }

    private static String text42()
    {
        return resolveText(43);
    }

    private static String text43()
    {
        return resolveText(44);
    }

    private static String text44()
    {
        return resolveText(45);
    }

    private static String text45()
    {
        return resolveText(46);
    }

    private static String text46()
    {
        return resolveText(47);
    }

    private static String text47()
    {
        return resolveText(48);
    }

    // Resolves a string constant through the bootstrap in B and keeps it in its cell.
    private static String resolveText(int cell)
    {
        Linkage linkage=Linkage.cells.get(cell);
        // Two threads can both find the cell empty and link at the same time, but keep stores only
        // the first result, so both get the same Linkage. Failures are cached too, so a cell that
        // once failed rethrows that error on every later call instead of retrying.
        if(linkage==null)
            try{linkage=Linkage.keep(cell,Linkage.constant(textBootstrap(),MethodHandles.lookup(),"",String.class,""),null);}
            catch(LinkageError error){linkage=Linkage.keep(cell,null,error);}
        // Linkage.constant has already cast the result to String, so a wrong result type surfaces
        // while linking, not at this cast.
        return (String)linkage.get();
    }

    /**
     * Cell 1 holds the handle to B's static method typed (Lookup, String, Class, String) returning
     * Object, shared by every text method. A checked failure from findStatic goes through
     * Linkage.failure so it can be cached as a LinkageError.
     */
    private static MethodHandle textBootstrap()
    {
        Linkage linkage=Linkage.cells.get(1);
        if(linkage==null)
            try{linkage=Linkage.keep(1,MethodHandles.lookup().findStatic(B.class,"",MethodType.methodType(Object.class,new Class<?>[]{MethodHandles.Lookup.class,String.class,Class.class,String.class})),null);}
            catch(ReflectiveOperationException error){linkage=Linkage.keep(1,null,Linkage.failure(error));}
            catch(LinkageError error){linkage=Linkage.keep(1,null,error);}
        return (MethodHandle)linkage.get();
    }

    /**
     * Cell 50 holds the j method typed (Lookup, String, MethodType, String) returning CallSite,
     * which builds the call sites in cells 49 and 51 to 53.
     */
    private static MethodHandle callBootstrap()
    {
        Linkage linkage=Linkage.cells.get(50);
        if(linkage==null)
            try{linkage=Linkage.keep(50,MethodHandles.lookup().findStatic(j.class,"",MethodType.methodType(CallSite.class,new Class<?>[]{MethodHandles.Lookup.class,String.class,MethodType.class,String.class})),null);}
            catch(ReflectiveOperationException error){linkage=Linkage.keep(50,null,Linkage.failure(error));}
            catch(LinkageError error){linkage=Linkage.keep(50,null,error);}
        return (MethodHandle)linkage.get();
    }

    /**
     * Cell 55 holds a j method with an extra trailing Object[] parameter; only the call site in
     * cell 54 is built with it.
     */
    private static MethodHandle messageBootstrap()
    {
        Linkage linkage=Linkage.cells.get(55);
        if(linkage==null)
            try{linkage=Linkage.keep(55,MethodHandles.lookup().findStatic(j.class,"",MethodType.methodType(CallSite.class,new Class<?>[]{MethodHandles.Lookup.class,String.class,MethodType.class,String.class,Object[].class})),null);}
            catch(ReflectiveOperationException error){linkage=Linkage.keep(55,null,Linkage.failure(error));}
            catch(LinkageError error){linkage=Linkage.keep(55,null,error);}
        return (MethodHandle)linkage.get();
    }

    /**
     * Cell 49 holds a call site typed (Dispatcher, CommandSender, Kind, String, String[])
     * returning void. invokeExact needs the static types at the call to equal that type exactly,
     * so changing one side alone causes WrongMethodTypeException.
     */
    private static void dispatch(Dispatcher dispatcher,CommandSender sender,Kind handler,String permission,String[] args)
    {
        Linkage linkage=Linkage.cells.get(49);
        if(linkage==null)
            try{linkage=Linkage.keep(49,Linkage.callSite(callBootstrap(),MethodHandles.lookup(),"",MethodType.methodType(void.class,new Class<?>[]{Dispatcher.class,CommandSender.class,Kind.class,String.class,String[].class}),""),null);}
            catch(LinkageError error){linkage=Linkage.keep(49,null,error);}
        // The target is re-read from the call site on each call. Any throwable from it, checked or
        // not, leaves through Linkage.pass unchanged.
        try{((CallSite)linkage.get()).getTarget().invokeExact(dispatcher,sender,handler,permission,args);}catch(Throwable thrown){throw Linkage.pass(thrown);}
    }

    /**
     * The zero-argument call site in cell 51 is invoked on every run and its result is not stored,
     * so whether the same Dispatcher comes back depends on the target.
     */
    private static Dispatcher dispatcher()
    {
        Linkage linkage=Linkage.cells.get(51);
        if(linkage==null)
            try{linkage=Linkage.keep(51,Linkage.callSite(callBootstrap(),MethodHandles.lookup(),"",MethodType.methodType(Dispatcher.class,new Class<?>[]{}),""),null);}
            catch(LinkageError error){linkage=Linkage.keep(51,null,error);}
        try{return (Dispatcher)((CallSite)linkage.get()).getTarget().invokeExact();}catch(Throwable thrown){throw Linkage.pass(thrown);}
    }

    /**
     * Reads the Kind through a (Route)Kind call site in cell 52; permissionOf reads the permission
     * through a (Route)String call site in cell 53.
     */
    private static Kind handlerOf(Route route)
    {
        Linkage linkage=Linkage.cells.get(52);
        if(linkage==null)
            try{linkage=Linkage.keep(52,Linkage.callSite(callBootstrap(),MethodHandles.lookup(),"",MethodType.methodType(Kind.class,new Class<?>[]{Route.class}),""),null);}
            catch(LinkageError error){linkage=Linkage.keep(52,null,error);}
        try{return (Kind)((CallSite)linkage.get()).getTarget().invokeExact(route);}catch(Throwable thrown){throw Linkage.pass(thrown);}
    }

    private static String permissionOf(Route route)
    {
        Linkage linkage=Linkage.cells.get(53);
        if(linkage==null)
            try{linkage=Linkage.keep(53,Linkage.callSite(callBootstrap(),MethodHandles.lookup(),"",MethodType.methodType(String.class,new Class<?>[]{Route.class}),""),null);}
            catch(LinkageError error){linkage=Linkage.keep(53,null,error);}
        try{return (String)((CallSite)linkage.get()).getTarget().invokeExact(route);}catch(Throwable thrown){throw Linkage.pass(thrown);}
    }

    /**
     * The text for an unmatched label comes from a (String)String call site in cell 54.
     */
    private static String unknownMessage(String label)
    {
        Linkage linkage=Linkage.cells.get(54);
        if(linkage==null)
            try{linkage=Linkage.keep(54,Linkage.callSite(messageBootstrap(),MethodHandles.lookup(),"",MethodType.methodType(String.class,new Class<?>[]{String.class}),""),null);}
            catch(LinkageError error){linkage=Linkage.keep(54,null,error);}
        try{return (String)((CallSite)linkage.get()).getTarget().invokeExact(label);}catch(Throwable thrown){throw Linkage.pass(thrown);}
    }

    // Holds one linked constant, handle or call site per cell, or the error raised while linking it.
    private static final class Linkage
    {
        /**
         * Its 56 cells cover indices 0 to 55. Strings are in 0 and 2 to 48, bootstrap handles in
         * 1, 50 and 55, and call sites in 49 and 51 to 54. A cell only ever changes from null to
         * one Linkage.
         */
        private static final AtomicReferenceArray<Linkage> cells=new AtomicReferenceArray<>(56);
        private final Object value;
        private final LinkageError error;

        private Linkage(Object value,LinkageError error)
        {
            this.value=value;
            this.error=error;
        }

        private static Linkage keep(int cell,Object value,LinkageError error)
        {
            // compareAndSet succeeds only on an empty cell, so the first stored Linkage wins.
            // Reading the cell back gives every caller that winner, even one whose own Linkage was
            // dropped.
            cells.compareAndSet(cell,null,new Linkage(value,error));
            return cells.get(cell);
        }

        private Object get()
        {
            // The stored error is rethrown as the same instance, so every use of a failed cell
            // shows the first attempt's stack trace.
            if(error!=null)throw error;
            return value;
        }

        private static Object callSite(MethodHandle bootstrap,Object... arguments)
        {
            try
            {
                // The arguments are the Lookup, a name, the MethodType and a string. Index 2 is
                // the type that callers later pass to invokeExact.
                Object site=bootstrap.invokeWithArguments(arguments);
                if(!(site instanceof CallSite))throw new ClassCastException();
                // A target of another type, for example (Route)Object where (Route)String was
                // requested, is refused here instead of failing on each invokeExact. Like the
                // ClassCastException above, it is wrapped in BootstrapMethodError, while Errors
                // pass through unchanged.
                if(!((CallSite)site).getTarget().type().equals(arguments[2]))throw new WrongMethodTypeException();
                return site;
            }
            catch(Error error){throw error;}catch(Throwable thrown){throw new BootstrapMethodError(thrown);}
        }

        private static Object constant(MethodHandle bootstrap,Object... arguments)
        {
            try
            {
                if(bootstrap.type().parameterCount()<2||bootstrap.type().parameterType(0)!=MethodHandles.Lookup.class)throw new BootstrapMethodError();
                // A generic invoke on the identity handle for the requested Class casts the
                // result. A non-String result therefore becomes a ClassCastException, which is
                // then wrapped in BootstrapMethodError.
                return MethodHandles.identity((Class<?>)arguments[2]).invoke(bootstrap.invokeWithArguments(arguments));
            }
            catch(Error error){throw error;}catch(Throwable thrown){throw new BootstrapMethodError(thrown);}
        }

        /**
         * Turns findStatic's checked exceptions into a cacheable LinkageError. A LinkageError
         * cause is returned as it is. Otherwise IllegalAccessException, NoSuchMethodException and
         * NoSuchFieldException map to the matching Error, and any other kind becomes
         * IncompatibleClassChangeError.
         */
        private static LinkageError failure(ReflectiveOperationException cause)
        {
            if(cause.getCause() instanceof LinkageError linkage)return linkage;
            LinkageError error=new IncompatibleClassChangeError(cause.getMessage());
            if(cause instanceof IllegalAccessException)error=new IllegalAccessError(cause.getMessage());
            if(cause instanceof NoSuchMethodException)error=new NoSuchMethodError(cause.getMessage());
            if(cause instanceof NoSuchFieldException)error=new NoSuchFieldError(cause.getMessage());
            // For example, a NoSuchMethodException without a cause yields a NoSuchMethodError
            // caused by that exception.
            error.initCause(cause.getCause()==null?cause:cause.getCause());
            return error;
        }

        /**
         * T is inferred as RuntimeException, so checked throwables escape methods that don't
         * declare them. Callers write throw Linkage.pass(...) so the compiler sees the path end.
         */
        @SuppressWarnings("unchecked")
        private static <T extends Throwable> RuntimeException pass(Throwable failure)throws T{throw (T)failure;}
    }
}
