class Shape {
public:
    int area();
};
class Square : public Shape {
public:
    int side();
};
