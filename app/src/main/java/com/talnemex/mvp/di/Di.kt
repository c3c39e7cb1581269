package com.talnemex.mvp.di

import com.talnemex.mvp.di.annotations.MvpViewSingleton
import javax.inject.Inject

/**
 * Makes a screen's view and what it needs. A view scope gives each class the first of its
 * module's objects that is one, else a new one by its @Inject (or only) constructor, with the
 * constructor's arguments got the same way; a class marked @MvpViewSingleton is made once per scope.
 */
object Di {

    /** The objects a scope starts with. */
    class Module(val objects: List<Any>)

    fun <T : Any> createInViewScope(type: Class<T>, module: Module): T = Scope(module).get(type)

    inline fun <reified T : Any> createInViewScope(module: Module): T = createInViewScope(T::class.java, module)

    private class Scope(private val module: Module) {
        private val singletons = HashMap<Class<*>, Any>()

        fun <T : Any> get(type: Class<T>): T {
            module.objects.firstOrNull { type.isInstance(it) }?.let { return type.cast(it)!! }
            singletons[type]?.let { return type.cast(it)!! }
            val constructor = type.constructors.firstOrNull { it.isAnnotationPresent(Inject::class.java) }
                ?: type.constructors.singleOrNull()
                ?: throw IllegalArgumentException("Di can't make ${type.name}: no @Inject constructor")
            val made = type.cast(constructor.newInstance(*constructor.parameterTypes.map { get(it) }.toTypedArray()))!!
            if (type.isAnnotationPresent(MvpViewSingleton::class.java)) singletons[type] = made
            return made
        }
    }
}
