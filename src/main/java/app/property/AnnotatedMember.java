/*
 * Contract for a member that gives annotations by type and a Class for its type.
 */
package app.property;

import java.lang.annotation.Annotation;

public interface AnnotatedMember {

    <T extends Annotation> T getAnnotation(Class<T> annotationType);

    Class getType();

}
